// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth is served, but only talks to Google Play services on a device).
package com.google.android.gms.auth.api.signin;

/** What the app asks of a sign-in: here only the email and an ID token for a server client id. */
public class GoogleSignInOptions {
    /**
     * Holds no user-ID or basic-profile request, unlike Google Sign-In's DEFAULT_SIGN_IN; only
     * email and a server client id are kept.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
