// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (not served here).
package com.facebook;

import android.content.Context;

/**
 * Keeps the app id; like the real one, initializing without an app id throws.
 */
public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        // Only setApplicationId counts here; the real SDK can also read the id from the manifest.
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set.");
        }
    }
}
