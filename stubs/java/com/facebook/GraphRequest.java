// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest (not served here).
package com.facebook;

import org.json.JSONArray;

/**
 * Only /me/friends: answers at once with the friends a test set with {@link #setTestFriends},
 * else with an error response.
 */
public class GraphRequest {
    private static JSONArray testFriends;
    private final GraphJSONArrayCallback callback;

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    /** Test hook: the friends /me/friends answers (null: the request fails). */
    public static void setTestFriends(JSONArray friends) {
        testFriends = friends;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        // The callback runs at once on the calling thread, before executeAsync returns; the real
        // request runs in the background.
        if (testFriends != null) {
            callback.onCompleted(testFriends, new GraphResponse(null));
        } else {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError("The friends request failed.")));
        }
    }
}
