// Stand-in for the Facebook Android SDK's com.facebook.AccessToken (not served here).
package com.facebook;

/**
 * Nobody is logged in to Facebook unless a test set a token with {@link #setCurrentAccessToken}
 * (made with the stand-in's plain constructor; the real one takes the token's data).
 */
public final class AccessToken {
    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
