/*
 * Signs a user in with a Google account through the Google Sign-In library and hands the account
 * data to the shared login flow. login lazily initialises the client, registers an activity-result
 * listener on the given holder and launches the sign-in intent with request code 100001. That
 * listener later routes the returned intent to handleSignInResult, which ends the login and
 * reports success or failure. The sign-in client is built only when a Google web client id is
 * configured, and is then reused by login and logout. The result listener is removed in
 * clearReference, which the listener's onEnd also triggers.
 */
package app.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lifecycle.ActivityHolder;
import lifecycle.ActivityListener;
import lifecycle.ActivityResultCallback;

import model.LoginInfo;
import login.LoginProvider;
import login.LoginManager;
import res.StringRes;
import core.SdkCore;
import util.ActivityChecker;
import analytics.EventTracker;
import app.logger.Logger;

public class GoogleLoginProvider extends LoginProvider {
    /**
     * Created lazily by createClient and left null while no web client id is configured. Both
     * logout and initSdk treat null as meaning no client exists.
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * One instance per provider; it is added to the holder's callbacks on every login call and
     * removed in clearReference.
     */
    private final ActivityResultCallback activityResultListener = new ActivityListener() {
        @Override
        public void onEnd() {
            super.onEnd();
            GoogleLoginProvider.this.clearReference();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results carrying any other request code belong to other callers and are ignored
            // here.
            if (requestCode == 100001) {
                handleSignInResult(data);
            }
        }
    };

    public GoogleLoginProvider() {
        loginType = 3;
    }

    /**
     * Resolving GoogleSignInClient's class literal loads it. Without the library on the classpath
     * that throws an Error such as NoClassDefFoundError, which is why Throwable, not Exception, is
     * caught.
     */
    @Override
    public boolean isSupported() {
        try {
            Class<?> probe = GoogleSignInClient.class;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void handleSignInResult(Intent data) {
        // Ends the login state before the result is inspected, so it is ended on both the success
        // and the failure paths.
        this.endLogin();
        Context context = this.getCurrentContext();

        // Failure code 1006 stays unless the status is the cancel code 12501 and a context exists,
        // in which case 1018 is used.
        int errorCode = 1006;
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult rethrows a failed task's error as ApiException, which moves control to the
            // catch block.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // A null or already expired account counts as failure, and that failure is only
            // reported when a context is available to load the localised text.
            if (account != null && !account.isExpired()) {
                Logger.info("SFSDK", "Google login result. accountId: "
                        + account.getId() + "; displayName:" + account.getDisplayName());

                sendAccountResult(account);
            } else {
                if (context != null) {
                    onLoginFailed(1006, context.getString(StringRes.login_failed));
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();

            int statusCode = e.getStatusCode();
            // May be null for codes that have no mapped text.
            String errorMessage = GoogleErrorCodes.getErrorMessage(statusCode);

            Logger.error("SFSDK", "Google signIn failed. code = " + statusCode + ", message = " + errorMessage, e);

            if (context != null && GoogleErrorCodes.isSignInCancelled(statusCode)) {
                errorCode = 1018;
                errorMessage = context.getString(StringRes.login_cancelled);
            }

            // Prefixes the Google status code. For example, status 7 gives "[7][NETWORK_ERROR] A
            // network error occurred.", and a cancel gives "[12501]" followed by the localised
            // cancel text.
            onLoginFailed(errorCode, String.format(Locale.getDefault(), "[%d]%s", statusCode, errorMessage));

            Map<String, String> extraParams = null;
            if (GoogleErrorCodes.isDeveloperError(statusCode)) {
                extraParams = new HashMap<>();
                extraParams.put("web_client_id", SdkCore.getInstance().getGoogleWebClientId());
            }

            // The tracked message is the text passed to onLoginFailed without the bracketed code,
            // including the localised replacement for a cancel.
            EventTracker.getInstance().trackLoginError(3, statusCode, errorMessage, extraParams);
        }
    }

    private void sendAccountResult(GoogleSignInAccount account) {
        LoginInfo result = new LoginInfo();
        result.setType(loginType);
        result.setUid(account.getId());
        result.setDisplayName(account.getDisplayName());
        // The ID token exists because createClient requested one for the web client id; it is
        // passed on as the auth token.
        result.setAuthToken(account.getIdToken());
        result.setEmail(account.getEmail());

        Uri uri = account.getPhotoUrl();
        // The photo URL can be absent, in which case the avatar stays null instead of toString
        // being called on null.
        result.setAvatarUrl(uri == null ? null : uri.toString());

        onLoginSuccess(result);
    }

    /**
     * Does nothing if a client already exists. TextUtils.isEmpty treats both null and an empty id
     * as unset, so the client stays null and callers see initialisation fail.
     */
    private void createClient() {
        if (googleSignInClient == null) {
            final String serverClientId = SdkCore.getInstance().getGoogleWebClientId();

            if (TextUtils.isEmpty(serverClientId)) {
                Logger.warn("SFSDK", "Google login init failed. Google web client id is not set in manager console.");
                return;
            }

            Logger.info("SFSDK", "The GoogleSignIn web client id:" + serverClientId);

            // Default sign-in, plus the email and an ID token addressed to the web client id.
            final GoogleSignInOptions option = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(serverClientId)
                    .build();

            googleSignInClient = GoogleSignIn.getClient(this.context, option);
        }
    }

    /**
     * Idempotent: returns early once initialized. initialized becomes true only after a client
     * exists, and any exception during creation leaves it false so a later login can retry.
     */
    public void initSdk() {
        try {
            if (this.initialized) {
                Logger.verbose("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            this.createClient();
            if (googleSignInClient == null) {
                return;
            }

            Logger.info("SFSDK", "Google login initialized.");
            this.initialized = true;
        } catch (Exception e) {
            Logger.error("SFSDK", "Google login init failed with exception.", e);
            this.initialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public void clearReference() {
        // The listener is removed only while the holder is still attached, but the reference is
        // cleared either way so the provider no longer holds the activity.
        if (this.activityRef != null) {
            ActivityHolder activityHolder = this.activityRef.get();
            if (activityHolder != null && activityHolder.isAttached()) {
                activityHolder.getResultCallbacks().removeCallback(this.activityResultListener);
            }

            this.activityRef.clear();
        }
    }

    @Override
    public void logout() {
        // There is nothing to sign out from if the client was never created.
        if (googleSignInClient == null) {
            return;
        }

        try {
            // Sign-out runs asynchronously: the listener only logs completion, and the method
            // returns before sign-out finishes.
            Task<Void> task = googleSignInClient.signOut();
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Logger.info("SFSDK", "Google logout complete.");
                }
            });
        } catch (Exception e) {
            Logger.error("SFSDK", "Google logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    @Override
    public void login(ActivityHolder activityHolder) {
        Activity activity = activityHolder.getActivity();

        try {
            // An invalid activity ends the call silently, without a failure notification.
            if (!ActivityChecker.isValid(activity)) {
                return;
            }

            Logger.info("SFSDK", "Google login called.");
            // A failed earlier initialisation is retried once here before giving up.
            if (!this.initialized) {
                Logger.info("SFSDK", "Google not initialized, just call init to retry.");

                this.initSdk();
            }

            if (!this.initialized) {
                Logger.warn("SFSDK", "Google login init failed.");

                // Failure is sent through LoginManager directly, since no login has begun and no
                // result listener is registered yet.
                LoginManager.getInstance().notifyLoginFailed(loginType, 1006, activity.getString(StringRes.login_failed));
                return;
            }

            // The listener must be registered before the sign-in activity starts, or the result
            // for request code 100001 would arrive with nothing to handle it.
            activityHolder.getResultCallbacks().addCallback(this.activityResultListener);

            setActivityHolder(activityHolder);

            beginLogin();

            if (googleSignInClient == null) {
                this.createClient();
            }

            // Signs out any previously signed-in account first; the returned task is not awaited
            // before the sign-in intent is launched.
            googleSignInClient.signOut();

            activityHolder.startActivityForResult(googleSignInClient.getSignInIntent(), 100001);
        } catch (Exception e) {
            Logger.error("SFSDK", "Google login failed with exception.", e);
            e.printStackTrace();

            // An exception here is reported with failure code 1006, with the exception message
            // appended to the localised text.
            onLoginFailed(1006, activity.getString(StringRes.login_failed) + e.getMessage());
        }
    }
}
