/*
 * Client calls for the order and payment endpoints: refunds, product ids, paged order history, the
 * user IP check, order details, creating and updating orders, and completing or checking a
 * platform purchase. Each method builds a ServerRequest, sends it, maps the response's "data" into
 * a model for the callback, and passes failures on unchanged. Methods differ when "data" is
 * missing: some report failure code -2 with a null message, others report success with null.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.SdkCore;
import util.DeviceInfo;
import model.CheckPayResult;
import model.CheckResult;
import model.OrderItem;
import model.OrderPage;
import model.PayOrder;
import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;
import sdk.core.GameSdk;

import model.OrderInfo;
import model.PayRecord;
import model.RefundResult;

public class OrderApi {
    /**
     * accountType is sent as decimal text together with the device id from DeviceInfo.
     */
    public static void refundOrder(int accountType, String uid, String username, String token, final ResultCallback<RefundResult> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/order/refund")
            .addParam("uid", uid)
            .addParam("token", token)
            .addParam("username", username)
            .addParam("accountType", String.valueOf(accountType))
            .addParam("deviceID", DeviceInfo.getDeviceId());
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                RefundResult refundResult = null;
                JSONObject data = json.optJSONObject("data");
                // A missing "data" object still reports success, with a null RefundResult, so
                // callers must check for null.
                if (data != null) {
                    refundResult = new RefundResult();
                    // optDouble gives NaN when "money" is missing or not numeric.
                    refundResult.setAmount(data.optDouble("money"));
                    refundResult.setMessage(data.optString("msg"));
                }

                callback.onSuccess(refundResult);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void getProducts(final ResultCallback<List<String>> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/order/products");
        req.build().fetch(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONArray products = json.optJSONArray("data");
                // Only a missing or non-array "data" is a failure (-2); an empty array succeeds
                // with an empty list.
                if (products == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                List<String> productList = new ArrayList<>(products.length());
                for (int i = 0; i < products.length(); i++) {
                    // getString coerces non-string elements such as numbers to their text form.
                    productList.add(products.getString(i));
                }
                callback.onSuccess(productList);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    /**
     * currentPage is sent as decimal text, e.g. 2 becomes "2", along with the device id.
     */
    public static void getOrderList(String uid, int currentPage, final ResultCallback<OrderPage> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/order/orderList")
                .addParam("uid", uid)
                .addParam("currentPage", String.valueOf(currentPage))
                .addParam("deviceID", DeviceInfo.getDeviceId());
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                OrderPage orderPage = null;
                JSONObject orderPageObj = json.optJSONObject("data");
                // A missing "data" gives success with a null OrderPage; optInt sets total,
                // pageSize and currentPage to 0 when those fields are absent.
                if (orderPageObj != null) {
                    orderPage = new OrderPage();
                    orderPage.setTotal(orderPageObj.optInt("total"));
                    orderPage.setPageSize(orderPageObj.optInt("pageSize"));
                    orderPage.setCurrentPage(orderPageObj.optInt("currentPage"));
                    JSONArray records = orderPageObj.optJSONArray("records");
                    // Without a "records" array, setRecords is never called and the page keeps its
                    // default records.
                    if (records != null) {
                        final int len = records.length();
                        List<OrderItem> orderList = new ArrayList<>(len);
                        for (int i = 0; i < len; i++) {
                            // Non-object entries are skipped, so the list can be shorter than len;
                            // e.g. records [{...}, 5, {...}] yields two items.
                            if (records.optJSONObject(i) != null) {
                                OrderItem orderItem = new OrderItem(records.optJSONObject(i));
                                orderList.add(orderItem);
                            }
                        }
                        orderPage.setRecords(orderList);
                    }
                }

                callback.onSuccess(orderPage);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void checkUserIp(String uid, final ResultCallback<CheckPayResult> callback) {
        // channelID is the SdkCore channel id as decimal text.
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/thirdorder/checkUserIp")
                .addParam("uid", uid)
                .addParam("channelID", String.valueOf(SdkCore.getInstance().getChannelId()));
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                CheckPayResult payResult = null;
                JSONObject checkPayData = json.optJSONObject("data");
                // A missing "data" object reports success with a null CheckPayResult.
                if (checkPayData != null) {
                    payResult = new CheckPayResult(checkPayData);
                }

                callback.onSuccess(payResult);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void getOrderDetails(String uid, final String orderId, final ResultCallback<PayRecord> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/order/details")
                .addParam("uid", uid)
                .addParam("orderID", orderId);
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject orderData = json.optJSONObject("data");
                // Here a missing "data" object is a failure, code -2 with a null message.
                if (orderData == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                final PayRecord payRecord = new PayRecord(orderData);
                // The attached OrderInfo uses the caller's orderId, and the record's product id
                // fills both the product id and the real product id.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderId(orderId);
                orderInfo.setProductId(payRecord.getProductId());
                orderInfo.setRealProductId(payRecord.getProductId());
                payRecord.setOrderInfo(orderInfo);

                callback.onSuccess(payRecord);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void completeOrder(String uid, final String orderID, PayOrder payOrder, final ResultCallback<CheckResult> callback) {
        // The path ends in the review helper's platform name in lower case, e.g. a name "Abc"
        // gives "/order/complete/abc".
        final String action = String.format("/order/complete/%s", GameSdk.getInstance().getReviewHelper().getPlatformName().toLowerCase());
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest(action)
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", payOrder.getRealProductId())
                .addParam("purchaseToken", payOrder.getPurchaseToken())
                .addParam("platformOrderID", payOrder.getPlatformOrderId())
                .addParam("purchaseOrder", payOrder.getPurchaseOrder());
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONObject checkData = json.optJSONObject("data");
                if (checkData == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                // Only checkState is copied from "data" into the result.
                CheckResult checkResult = new CheckResult();
                // getInt throws JSONException when "checkState" is missing or not numeric; the net
                // layer turns that into onFailed(-1, message).
                checkResult.setCheckState(checkData.getInt("checkState"));

                callback.onSuccess(checkResult);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void createOrder(PayRecord payRecord, String uid, final ResultCallback<OrderInfo> callback) {
        // channelID is the literal "0" here, while checkUserIp sends the SdkCore channel id.
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/order/create")
                .addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .addParam("payType", String.valueOf(payRecord.getPayType()))
                .addParam("orderType", String.valueOf(payRecord.getOrderType()))
                .addParam("cpOrderID", payRecord.getCpOrderId())
                .addParam("extra", payRecord.getExtra())
                
                .addParam("payNotifyUrl", payRecord.getPayNotifyUrl())
                .addParam("price", payRecord.getPrice())
                .addParam("currency", payRecord.getCurrency())
                
                .addParam("productID", payRecord.getProductId())
                .addParam("productName", payRecord.getProductName())
                .addParam("productDesc", payRecord.getProductDesc())
                
                
                .addParam("serverID", payRecord.getServerId())
                .addParam("serverName", payRecord.getServerName())
                .addParam("roleID", payRecord.getRoleId())
                .addParam("roleName", payRecord.getRoleName())
                .addParam("roleLevel", payRecord.getRoleLevel())
                .addParam("vip", payRecord.getVip());
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONObject orderData = json.optJSONObject("data");
                if (orderData == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                OrderInfo orderInfo = new OrderInfo();
                // getString throws when orderID, productID or realProductID is missing, which
                // stops onResponse before onSuccess; orderResult uses optString and becomes ""
                // when absent.
                orderInfo.setOrderId(orderData.getString("orderID"));
                orderInfo.setProductId(orderData.getString("productID"));
                orderInfo.setRealProductId(orderData.getString("realProductID"));
                orderInfo.setOrderResult(orderData.optString("orderResult"));
                callback.onSuccess(orderInfo);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void updateOrder(OrderInfo orderInfo, final ResultCallback<Void> callback) {
        // Only the order id and the platform price and currency are sent; success carries null and
        // the response body is ignored.
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/order/update")
                .addParam("orderID", orderInfo.getOrderId())
                .addParam("platformPrice", orderInfo.getPlatformPrice())
                .addParam("platformCurrency", orderInfo.getPlatformCurrency());
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void checkOrder(String uid, final String orderID, PayOrder payOrder, final ResultCallback<CheckResult> callback) {
        // Same parameters and parsing as completeOrder, but the path has a "/check" suffix, e.g.
        // "/order/complete/abc/check".
        final String action = String.format("/order/complete/%s/check", GameSdk.getInstance().getReviewHelper().getPlatformName().toLowerCase());
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest(action)
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", payOrder.getRealProductId())
                .addParam("purchaseToken", payOrder.getPurchaseToken())
                .addParam("platformOrderID", payOrder.getPlatformOrderId())
                .addParam("purchaseOrder", payOrder.getPurchaseOrder());
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONObject checkData = json.optJSONObject("data");
                if (checkData == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                CheckResult checkResult = new CheckResult();
                // As in completeOrder, a missing or non-numeric checkState throws instead of
                // defaulting.
                checkResult.setCheckState(checkData.getInt("checkState"));

                callback.onSuccess(checkResult);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
