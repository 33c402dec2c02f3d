package net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a ServerRequests/DirectRequests call, on the worker thread. A JSONException thrown from
 * onResponse is turned into onFailed(-1, message).
 */
public interface RequestListener {

    void onResponse(JSONObject json) throws JSONException;

    /**
     * @param code -3 offline, -1 any other local or HTTP failure, or the server's own error code
     */
    void onFailed(int code, String msg);
}
