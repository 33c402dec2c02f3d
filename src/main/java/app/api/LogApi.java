/*
 * Uploads a batch of client log entries in one request: the JSONArray is serialized to text in the
 * "json" parameter, and success reports null with the response body ignored.
 */
package app.api;

import org.json.JSONArray;
import org.json.JSONObject;

import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

public class LogApi {
    public static void uploadLog(JSONArray json, final ResultCallback<String> callback) {
        new ServerRequests.ServerRequest("/server/sdkclient/log").addParam("json", json.toString()).build().send(new RequestListener() {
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
}
