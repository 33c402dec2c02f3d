/*
 * Immutable row read once from one record. Missing keys give "" for the strings and 0 for
 * orderState and createTime.
 */
package model;

import org.json.JSONObject;

/**
 * One row of the user's order history (/order/orderList records).
 */
public class OrderItem {
    private final String orderId;
    private final String productName;
    private final String price;
    private final String currency;
    private final int orderState;
    private final long createTime;

    public OrderItem(JSONObject json) {
        orderId = json.optString("orderID");
        productName = json.optString("productName");
        // Kept as the string the server sent, next to its currency, so nothing here parses or
        // rounds it.
        price = json.optString("price");
        currency = json.optString("currency");
        orderState = json.optInt("orderState");
        createTime = json.optLong("createTime");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public int getOrderState() {
        return orderState;
    }

    public long getCreateTime() {
        return createTime;
    }
}
