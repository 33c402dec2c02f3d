package app.facebook;

import android.content.Context;

import app.logger.Logger2;
import app.sdk.ResultCallback;
import app.sdk.ResultCallback2;

/**
 * Facebook features. No Facebook SDK is served here, so these report that Facebook is missing.
 */
public class FacebookHelper {
    private static final String UNAVAILABLE = "Facebook is not available.";

    public static void initFacebook(Context context) {
        Logger2.info("SFSDK", UNAVAILABLE);
    }

    public static void queryFriends(ResultCallback callback) {
        if (callback != null) {
            callback.onFailed(-1, UNAVAILABLE);
        }
    }

    /**
     * Facebook deferred deep links need its SDK; links from intents go through DeepLinkManager.
     */
    public static void setDeepLinkHandler(Context context, ResultCallback2 listener) {
        Logger2.info("SFSDK", UNAVAILABLE);
    }
}
