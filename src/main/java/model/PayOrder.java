/*
 * An interface over one store purchase: callers read its ids, token and signed data to report it
 * to the SDK server, move its state from 1 to 3 as that report goes on, and save it through
 * toJson.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase as the SDK tracks it until its server answers. State: 1 consumed on the
 * device, 2 sent to the server, 3 answered by the server.
 */
public interface PayOrder {

    /**
     * One of the three values listed above; nothing in the interface enforces that range.
     */
    int getState();

    void setState(int state);

    /** The SDK user the purchase was made for; may be empty for an old purchase. */
    String getUserId();

    /** The SDK server order id of the purchase. */
    String getOrderId();

    /** The store's own order id. */
    String getPlatformOrderId();

    /** The store product id. */
    String getRealProductId();

    String getProductName();

    long getPurchaseTime();

    String getPurchaseToken();

    /** The purchase as the store signed it (its JSON text). */
    String getPurchaseOrder();

    String getSignature();

    /** Written to the purchase cache; the implementation rebuilds itself from it. */
    JSONObject toJson() throws JSONException;
}
