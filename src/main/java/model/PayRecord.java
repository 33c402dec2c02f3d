/*
 * The game fills a record through its setters, toJson turns it into JSON, and the JSONObject
 * constructor reads the same keys back, so both must list identical key names. Ids are spelled
 * with a capital ID in the keys (productID, serverID, cpOrderID), unlike the fields. OrderInfo is
 * nested as its own JSON object. The fields without setters (quantity, receiptId, extra, appLang,
 * payType and orderType) can only come from JSON.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the game asks for, plus the server order it got. The keys are those of the
 * /order/create request; toJson also writes the order info and times so cached orders rebuild.
 */
public class PayRecord {
    private String productId;
    private String productName;
    private String productDesc;
    private String price;
    private String currency;
    /**
     * Defaults to 1 both here and in the JSON constructor, so a record that never sets it, or a
     * cached one without "quantity", buys a single unit.
     */
    private int quantity = 1;
    private String receiptId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vip;
    private String cpOrderId;
    private String payNotifyUrl;
    private String extra;
    private String appLang;
    private int payType;
    private int orderType;
    private OrderInfo orderInfo;
    /** When this record was made, in ms; cached records expire by it. */
    private long time = System.currentTimeMillis();
    /**
     * Zero until setPayTime is called; toJson writes it, so a rebuilt record keeps it.
     */
    private long payTime;

    public PayRecord() {
    }

    /** Missing keys stay empty; a record without "time" counts as made now. */
    public PayRecord(JSONObject json) {
        // optString yields an empty string for a missing key, so a field that was null when
        // written (toJson drops null values) comes back as "" rather than null.
        productId = json.optString("productID");
        productName = json.optString("productName");
        productDesc = json.optString("productDesc");
        price = json.optString("price");
        currency = json.optString("currency");
        quantity = json.optInt("quantity", 1);
        receiptId = json.optString("receiptID");
        serverId = json.optString("serverID");
        serverName = json.optString("serverName");
        roleId = json.optString("roleID");
        roleName = json.optString("roleName");
        roleLevel = json.optString("roleLevel");
        vip = json.optString("vip");
        cpOrderId = json.optString("cpOrderID");
        payNotifyUrl = json.optString("payNotifyUrl");
        extra = json.optString("extra");
        appLang = json.optString("appLang");
        payType = json.optInt("payType");
        orderType = json.optInt("orderType");
        // A missing "orderInfo" key, or one that is not an object, leaves the order null, the same
        // state getOrderInfo reports before the server answers.
        JSONObject order = json.optJSONObject("orderInfo");
        orderInfo = order == null ? null : new OrderInfo(order);
        // The field initializer has already stamped the current time, and passing it as the
        // fallback keeps that stamp only when the key is absent; a cached record with time 1000
        // keeps 1000.
        time = json.optLong("time", time);
        // No fallback here, so a missing key gives 0.
        payTime = json.optLong("payTime");
    }

    public JSONObject toJson() throws JSONException {
        // Chained put calls build one object; put with a null value drops the key instead of
        // storing it, so a null orderInfo or string field is absent from the output.
        return new JSONObject()
                .put("productID", productId)
                .put("productName", productName)
                .put("productDesc", productDesc)
                .put("price", price)
                .put("currency", currency)
                .put("quantity", quantity)
                .put("receiptID", receiptId)
                .put("serverID", serverId)
                .put("serverName", serverName)
                .put("roleID", roleId)
                .put("roleName", roleName)
                .put("roleLevel", roleLevel)
                .put("vip", vip)
                .put("cpOrderID", cpOrderId)
                .put("payNotifyUrl", payNotifyUrl)
                .put("extra", extra)
                .put("appLang", appLang)
                .put("payType", payType)
                .put("orderType", orderType)
                .put("orderInfo", orderInfo == null ? null : orderInfo.toJson())
                .put("time", time)
                .put("payTime", payTime);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /** The product price as the game gives it, e.g. "0.99". */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * There is no setter; only the JSON constructor can give a value other than 1.
     */
    public int getQuantity() {
        return quantity;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /** The role's VIP level. */
    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /** The game's own order id. */
    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getExtra() {
        return extra;
    }

    public String getAppLang() {
        return appLang;
    }

    public int getPayType() {
        return payType;
    }

    public int getOrderType() {
        return orderType;
    }

    /** The server order made for this record, null until /order/create answers. */
    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    /**
     * Once set, the next toJson nests the order, so the cache entry carries it from then on.
     */
    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * There is no setter, so this stays the construction stamp or the cached value.
     */
    public long getTime() {
        return time;
    }

    /**
     * Nothing in this class reads payTime back except toJson, which writes it to the cache.
     */
    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }
}
