/*
 * Drives one order through its whole life against the stub server: a guest logs in, an order is
 * created from a PayRecord, updated with a platform price, read back, completed and then checked
 * with a different purchase token. Each step waits on the API's callback through ServerCase.ok,
 * which fails the test on any onFailed. The product list and order page are then read, and the
 * order is refunded after the stub server is told to allow it. The order id returned by
 * createOrder is the key every later call uses.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import model.CheckPayResult;
import model.CheckResult;
import model.OrderInfo;
import model.OrderPage;
import model.PayRecord;
import model.RefundResult;
import model.UserInfo;
import order.PayOrderImpl;

public class OrderApiTest extends ServerCase {

    @Test
    public void orderIsCreatedPaidListedAndRefunded() throws Exception {
        UserInfo user = guest("device-o");
        String uid = user.getUid();
        PayRecord record = new PayRecord();
        record.setProductId("gem_100");
        record.setPrice("0.99");
        record.setCurrency("USD");
        OrderInfo order = ok(cb -> OrderApi.createOrder(record, uid, cb));
        assertEquals("gem_100", order.getRealProductId());
        String id = order.getOrderId();
        order.setPlatformPrice("1.09");
        order.setPlatformCurrency("EUR");
        // The explicit Void type is needed because the result is not assigned, so nothing else
        // tells the compiler which ResultCallback type the lambda's cb must be.
        ServerCase.<Void>ok(cb -> OrderApi.updateOrder(order, cb));

        PayRecord details = ok(cb -> OrderApi.getOrderDetails(uid, id, cb));
        assertEquals(id, details.getOrderInfo().getOrderId());
        assertEquals("gem_100", details.getProductId());

        // The completing payment carries the product id and purchase token "tok-1"; checkState 1
        // is the expected answer for a matching completion.
        PayOrderImpl paid = new PayOrderImpl(new JSONObject().put("productId", "gem_100").put("purchaseToken", "tok-1"));
        CheckResult done = ok(cb -> OrderApi.completeOrder(uid, id, paid, cb));
        assertEquals(1, done.getCheckState());
        // the same order with another purchase token fails verification (checkState 2)
        PayOrderImpl other = new PayOrderImpl(new JSONObject().put("purchaseToken", "tok-2"));
        CheckResult check = ok(cb -> OrderApi.checkOrder(uid, id, other, cb));
        assertEquals(2, check.getCheckState());
        // Order checks are expected to go through the Google Play check endpoint, which the stub
        // server records by method and path.
        assertTrue(server.requests.contains("POST /order/complete/googleplay/check"));

        List<String> products = ok(OrderApi::getProducts);
        assertEquals(List.of("gem_100"), products);
        assertTrue(server.requests.contains("GET /order/products"));
        OrderPage page = ok(cb -> OrderApi.getOrderList(uid, 1, cb));
        // Only the one order created above exists for this guest, so the first page holds exactly
        // it.
        assertEquals(1, page.getTotal());
        assertEquals(id, page.getRecords().get(0).getOrderId());

        // The stub server must mark the order refunded before refundOrder asks for it; the
        // refunded amount should then equal the 0.99 price set on the record.
        server.refund(id);
        RefundResult refund = ok(cb -> OrderApi.refundOrder(1, uid, user.getUserName(), user.getToken(), cb));
        // A tolerance is given because the amount is a double; 1e-9 only absorbs rounding of 0.99.
        assertEquals(0.99, refund.getAmount(), 1e-9);
        CheckPayResult pay = ok(cb -> OrderApi.checkUserIp(uid, cb));
        assertTrue(pay.isPayable());
    }
}
