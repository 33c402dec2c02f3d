/*
 * Mutable order record. The JSON constructor and toJson use the same keys (orderID, productID
 * ...), so the order can be stored and restored, and setters add the store's details once the
 * purchase is known.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's order for a PayRecord (/order/create), plus what the store reported for it.
 * The order id is also the id the store purchase carries back (its obfuscated account id).
 */
public class OrderInfo {
    private String orderId;
    private String productId;
    private String realProductId;
    private String orderResult;
    private String platformPrice;
    private String platformCurrency;
    private String platformOrderId;
    private String platformProductId;

    /**
     * Empty order whose fields stay null until set.
     */
    public OrderInfo() {
    }

    /**
     * Missing keys read as "", so a fresh server reply leaves the platform fields "" until the
     * setters fill them.
     */
    public OrderInfo(JSONObject json) {
        orderId = json.optString("orderID");
        productId = json.optString("productID");
        realProductId = json.optString("realProductID");
        orderResult = json.optString("orderResult");
        platformPrice = json.optString("platformPrice");
        platformCurrency = json.optString("platformCurrency");
        platformOrderId = json.optString("platformOrderID");
        platformProductId = json.optString("platformProductID");
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key. A field never set is therefore absent
        // here and reads back as "", so a round trip turns null into "".
        return new JSONObject()
                .put("orderID", orderId)
                .put("productID", productId)
                .put("realProductID", realProductId)
                .put("orderResult", orderResult)
                .put("platformPrice", platformPrice)
                .put("platformCurrency", platformCurrency)
                .put("platformOrderID", platformOrderId)
                .put("platformProductID", platformProductId);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** The product id the server gave for the order, queried in the store. */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    /** The store's local price, e.g. "0.99". */
    public String getPlatformPrice() {
        return platformPrice;
    }

    public void setPlatformPrice(String platformPrice) {
        this.platformPrice = platformPrice;
    }

    public String getPlatformCurrency() {
        return platformCurrency;
    }

    public void setPlatformCurrency(String platformCurrency) {
        this.platformCurrency = platformCurrency;
    }

    /** The store's order id of the purchase. */
    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    /** The product id of the store purchase. */
    public String getPlatformProductId() {
        return platformProductId;
    }

    public void setPlatformProductId(String platformProductId) {
        this.platformProductId = platformProductId;
    }
}
