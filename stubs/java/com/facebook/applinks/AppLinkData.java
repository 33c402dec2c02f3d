// Stand-in for the Facebook Android SDK's com.facebook.applinks.AppLinkData (not served here).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Answers at once with the deferred link a test set with {@link #setTestDeferredLink}, once, as
 * the real one gives a deferred link only once; else with null.
 */
public class AppLinkData {
    private static Uri testDeferredLink;
    private final Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Test hook: the link the next fetch gives. */
    public static void setTestDeferredLink(Uri link) {
        testDeferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        // The handler runs on the calling thread before this returns; the real fetch calls back
        // from a background thread.
        Uri link = testDeferredLink;
        testDeferredLink = null;
        completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
