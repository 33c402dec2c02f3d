/*
 * The one place where requests reach the network. run moves to a background thread, builds a
 * PostRequest or GetRequest with the given mode, and receives the outcome through a
 * ResponseCallback. Success goes through deliver, which parses the reply and, if asked, checks the
 * envelope. A failure is classed by the connection state at the moment it is reported.
 */
package net;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.GetRequest;
import app.http.PostRequest;
import callback.ResponseCallback;
import sdk.core.NetworkMonitor;
import thread.ThreadUtils;

/**
 * Runs one blocking app.http request on a worker thread and hands its JSON to a RequestListener.
 * With the envelope check, a reply {code, msg, data} whose code is not 0 goes to onFailed(code, msg).
 */
final class Transport {

    private Transport() {
    }

    static void run(final boolean post, final String url, final Map<String, Object> params, final int mode,
                    final boolean envelope, final RequestListener listener) {
        // The request blocks, so it is started on a background thread rather than the caller's.
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                ResponseCallback handler = new ResponseCallback() {
                    @Override
                    public void onSuccess(String result, long duration) {
                        deliver(result, envelope, listener);
                    }

                    @Override
                    public void onFailure() {
                        // Connectivity is checked after the failure, so a connection lost during
                        // the request is reported as -3 "No network", and any other failure as -1
                        // with the URL.
                        boolean online = NetworkMonitor.getInstance().isConnected();
                        listener.onFailed(online ? -1 : -3, online ? "Request failed: " + url : "No network");
                    }
                };
                if (post) {
                    PostRequest req = new PostRequest(url, params);
                    req.setMode(mode);
                    req.execute(handler);
                } else {
                    GetRequest req = new GetRequest(url, params);
                    req.setMode(mode);
                    req.execute(handler);
                }
            }
        });
    }

    private static void deliver(String result, boolean envelope, RequestListener listener) {
        try {
            JSONObject json = new JSONObject(result);
            if (envelope) {
                // A reply without a code counts as -1 and fails; {"code":0,"data":{}} reaches
                // onResponse as the whole object, envelope included.
                int code = json.optInt("code", -1);
                if (code != 0) {
                    listener.onFailed(code, json.optString("msg", null));
                    return;
                }
            }
            listener.onResponse(json);
        } catch (JSONException e) {
            // Catches both a reply that does not parse and a JSONException thrown by onResponse
            // itself.
            listener.onFailed(-1, e.getMessage());
        }
    }
}
