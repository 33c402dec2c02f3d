/*
 * Puts Play Billing calls behind the SDK's own callbacks. queryProductDetails finds the products,
 * and launchBillingFlow starts a purchase tagged with the user id and local order id.
 * queryPurchases lists the owned purchases; filterPurchases and getUnconsumed narrow them to this
 * user's paid ones, and consume finishes each one. Every method that takes a BillingClient needs
 * one that is connected, such as the one BillingConnector reports through onBillingConnected.
 * describeResponse turns response codes into names for logs and error messages.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;

import app.logger.Logger;
import app.sdk.ConfigCallback;
import app.sdk.ResultCallback;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play Billing calls used by the payment component. The user id travels as the obfuscated account
 * id and the local order id as the obfuscated profile id.
 */
public class BillingUtils {

    /**
     * Hands the owned purchases of type to callback; an empty list when the query fails.
     */
    public static void queryPurchases(BillingClient client, String type, final ConfigCallback callback) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // A failed query and a null list both give an empty list, so callers never
                        // receive null. They cannot tell a failure from having no purchases except
                        // through the log.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                            Logger.warn("SFSDK", "Query purchases failed: " + describeResponse(result.getResponseCode()));
                            callback.accept(Collections.emptyList());
                        } else {
                            callback.accept(purchases);
                        }
                    }
                });
    }

    /**
     * The purchases made by userId, and of productId when it is not null.
     */
    public static List filterPurchases(List purchases, String userId, String productId) {
        // Always returns a new list and leaves the input unchanged; a null input gives an empty
        // list.
        List<Purchase> result = new ArrayList<>();
        if (purchases == null) {
            return result;
        }
        for (Object item : purchases) {
            Purchase purchase = (Purchase) item;
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            // Purchases without account identifiers are skipped. TextUtils.equals treats two nulls
            // as equal, so a null userId keeps only purchases whose identifiers hold no account
            // id.
            if (ids == null || !TextUtils.equals(ids.getObfuscatedAccountId(), userId)) {
                continue;
            }
            // A purchase listing several products matches when any of them is productId.
            if (productId == null || purchase.getProducts().contains(productId)) {
                result.add(purchase);
            }
        }
        return result;
    }

    /**
     * The purchases that are paid and not consumed yet.
     */
    public static List getUnconsumed(List purchases) {
        List<Purchase> result = new ArrayList<>();
        if (purchases != null) {
            for (Object item : purchases) {
                // Pending purchases are left out. Play returns only purchases not yet consumed, so
                // what remains are paid purchases still waiting to be consumed.
                if (((Purchase) item).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    result.add((Purchase) item);
                }
            }
        }
        return result;
    }

    /**
     * Consumes purchase; callback gets its purchase token or the billing error.
     */
    public static void consume(BillingClient client, Purchase purchase, final ResultCallback callback) {
        // The purchase token identifies what Play consumes; the token handed to onSuccess is the
        // one Play reports back.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String token) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            callback.onSuccess(token);
                        } else {
                            // On failure the caller gets Play's response code and debug message
                            // unchanged.
                            callback.onFailed(result.getResponseCode(), result.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * Queries the in-app products; callback gets the list of ProductDetails, or ITEM_UNAVAILABLE
     * when the store knows none of them.
     */
    public static void queryProductDetails(BillingClient client, List productIds, final ResultCallback callback) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Each id is cast to String, so a list with a non-String element throws here. Every id is
        // queried as an in-app product, so subscription ids are never found.
        for (Object id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId((String) id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                        // A partial answer still counts as success. For example, if ids "a" and
                        // "b" are asked for and the store knows only "a", one detail comes back,
                        // so callers must check which ids are present.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                            callback.onSuccess(details);
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Play answers OK with no details for a product id the store doesn't know.
                            int code = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                            // The code's name from describeResponse is used as the message.
                            callback.onFailed(code, describeResponse(code));
                        } else {
                            callback.onFailed(result.getResponseCode(), result.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * Starts the Play purchase screen for one product. The user id and local order id are attached
     * only when not null, which is what lets filterPurchases match the purchase to its user later.
     * The outcome of the purchase arrives at the client's PurchasesUpdatedListener, not here.
     */
    public static void launchBillingFlow(BillingClient client, Activity activity, String userId, String localOrderId, ProductDetails details) {
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(list);
        if (userId != null) {
            builder.setObfuscatedAccountId(userId);
        }
        if (localOrderId != null) {
            builder.setObfuscatedProfileId(localOrderId);
        }
        client.launchBillingFlow(activity, builder.build());
    }

    /**
     * Gives the constant's name for each known code, for logs and error messages.
     */
    public static String describeResponse(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK: return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED: return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR: return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.NETWORK_ERROR: return "NETWORK_ERROR";
            // Codes not listed come out with their number, for example UNKNOWN(99).
            default: return "UNKNOWN(" + code + ")";
        }
    }
}
