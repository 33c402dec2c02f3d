// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth is served, but only talks to Google Play services on a device).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Signs nobody in unless a test said who: a sign-in result gives the account set with
 * {@link #setTestAccount}, else fails with the status set by {@link #setTestStatusCode}
 * (12501, SIGN_IN_CANCELLED, by default).
 */
public final class GoogleSignIn {
    private static GoogleSignInAccount testAccount;
    private static int testStatusCode = 12501;

    private GoogleSignIn() {
    }

    /** Test hook: the account the next sign-in results give (null: none). */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }

    /** Test hook: the failure status when no account is set. */
    public static void setTestStatusCode(int statusCode) {
        testStatusCode = statusCode;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are dropped.
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored: every call gives the same test account or failure until a test
        // changes it.
        if (testAccount != null) {
            return Tasks.forResult(testAccount);
        }
        return Tasks.forException(new ApiException(new Status(testStatusCode)));
    }
}
