/*
 * Wraps the Facebook SDK: initFacebook sets the app id and initializes, queryFriends asks the
 * Graph API using the current access token, and setDeepLinkHandler fetches the deferred app link.
 * Both queries report back asynchronously through callbacks.
 */
package app.facebook;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.applinks.AppLinkData;

import app.R;
import app.sdk.ResultCallback;
import app.sdk.ResultCallback2;

/**
 * Facebook features through the Facebook SDK; the app id is the setting facebook_app_id.
 */
public class FacebookHelper {
    public static final String NOT_LOGGED_IN = "Not logged in to Facebook.";

    public static void initFacebook(Context context) {
        // The id is set before sdkInitialize so that initialization runs with it.
        FacebookSdk.setApplicationId(context.getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(context);
    }

    /**
     * The friends who also play (Graph API /me/friends), as a JSON array string.
     */
    public static void queryFriends(ResultCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // With no token, the callback fails at once with -1 and NOT_LOGGED_IN, and no request is
        // sent.
        if (token == null) {
            if (callback != null) {
                callback.onFailed(-1, NOT_LOGGED_IN);
            }
            return;
        }
        GraphRequest.newMyFriendsRequest(token, (friends, response) -> {
            if (callback == null) {
                return;
            }
            // A Graph error reports its message with code -1; otherwise the friends array is
            // passed as its JSON text.
            if (response.getError() != null) {
                callback.onFailed(-1, response.getError().getErrorMessage());
            } else {
                callback.onSuccess(friends.toString());
            }
        }).executeAsync();
    }

    /**
     * Hands the deferred deep link (the link an install came from) to the listener.
     * Links from intents go through DeepLinkManager.
     */
    public static void setDeepLinkHandler(Context context, ResultCallback2 listener) {
        if (listener == null) {
            return;
        }
        AppLinkData.fetchDeferredAppLinkData(context, data -> {
            // When no deferred link exists, or it has no target URI, the listener is never called.
            if (data != null && data.getTargetUri() != null) {
                listener.onResult(data.getTargetUri().toString());
            }
        });
    }
}
