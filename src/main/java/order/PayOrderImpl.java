/*
 * Wraps a Play Billing Purchase for the payment flow. The Purchase constructor copies what is
 * needed from the store object, and the JSON constructor restores the same fields from toJson
 * output, so a purchase survives in the cache. State starts at 0 when built from a Purchase and
 * changes only through setState. No separate product name is stored.
 */
package order;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import model.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play purchase as the payment code tracks it. The SDK order id travels as the purchase's
 * obfuscated profile id. toJson and the JSONObject constructor round-trip it for the order cache.
 */
public class PayOrderImpl implements PayOrder {
    private int state;
    private String userId;
    private String orderId;
    private String platformOrderId;
    private String productId;
    private String purchaseToken;
    private String purchaseOrder;
    private String signature;
    private long purchaseTime;

    public PayOrderImpl(Purchase purchase) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // The account identifiers are null when the purchase carries none, leaving both ids null;
        // the user id comes from the account id and the order id from the profile id.
        userId = ids != null ? ids.getObfuscatedAccountId() : null;
        orderId = ids != null ? ids.getObfuscatedProfileId() : null;
        platformOrderId = purchase.getOrderId();
        // Only the first product is kept; an empty list leaves the product id null.
        productId = purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        purchaseToken = purchase.getPurchaseToken();
        purchaseOrder = purchase.getOriginalJson();
        signature = purchase.getSignature();
        purchaseTime = purchase.getPurchaseTime();
    }

    public PayOrderImpl(JSONObject json) {
        // state is saved so the rebuilt purchase resumes at the same step; a missing key gives 0.
        state = json.optInt("state");
        // The null fallback keeps absent ids null rather than turning them into empty strings, so
        // a purchase without account identifiers reads back the same.
        userId = json.optString("userId", null);
        orderId = json.optString("orderId", null);
        platformOrderId = json.optString("platformOrderId", null);
        productId = json.optString("productId", null);
        purchaseToken = json.optString("purchaseToken", null);
        purchaseOrder = json.optString("purchaseOrder", null);
        signature = json.optString("signature", null);
        purchaseTime = json.optLong("purchaseTime");
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getRealProductId() {
        return productId;
    }

    /**
     * Play gives no product name with a purchase; the product id stands for it.
     */
    public String getProductName() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseOrder() {
        return purchaseOrder;
    }

    public String getSignature() {
        return signature;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * put with a null value leaves the key out, and the JSON constructor's null fallbacks read
     * that back as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("state", state);
        json.put("userId", userId);
        json.put("orderId", orderId);
        json.put("platformOrderId", platformOrderId);
        json.put("productId", productId);
        json.put("purchaseToken", purchaseToken);
        json.put("purchaseOrder", purchaseOrder);
        json.put("signature", signature);
        json.put("purchaseTime", purchaseTime);
        return json;
    }
}
