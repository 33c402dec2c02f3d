/*
 * Signs a player in with Google Play Games services and returns the player's identity, together
 * with a server auth code, to the shared login flow. login initialises the Play Games SDK if
 * needed, creates a games sign-in client for the activity and starts an asynchronous chain. The
 * chain runs checkAuthentication, then startSignIn only if the player is not already
 * authenticated, then fetchCurrentPlayer and requestServerAuthToken, ending in sendLoginResult.
 * Each step continues from a Task completion listener, and any failed step ends in
 * handleSignInError. The sign-in client field is shared by these steps and replaced on every login
 * call.
 */
package app.signin;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.Map;

import login.LoginProvider;
import lifecycle.ActivityHolder;
import res.StringRes;
import model.LoginInfo;
import util.ActivityChecker;
import core.SdkCore;
import login.LoginManager;
import analytics.EventTracker;
import app.logger.Logger;

public class PlayGamesLoginProvider extends LoginProvider {
    /**
     * Replaced by login on each attempt with a client bound to that activity; checkAuthentication,
     * startSignIn and requestServerAuthToken read it from their callbacks.
     */
    private GamesSignInClient signInClient;

    public PlayGamesLoginProvider() {
        loginType = 8;
    }

    @Override
    public boolean isSupported() {
        // No class probe is done here, unlike the Google provider; this provider always reports
        // support.
        return true;
    }

    private void requestServerAuthToken(final Activity activity, final Player player) {
        final String serverClientId = SdkCore.getInstance().getGoogleWebClientId();
        Logger.info("SFSDK", "The Google Games SignIn web client id:" + serverClientId);

        // Passing false requests server-side access without forcing a token refresh. The task
        // yields a code string for the web client id.
        Task<String> requestServerAuthCodeTask = signInClient.requestServerSideAccess(serverClientId, false);
        requestServerAuthCodeTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String serverAuthToken = task.getResult();
                    Logger.info("SFSDK", "Google Games SignIn result. playerId: "
                            + player.getPlayerId() + "; displayName" + player.getDisplayName());
                    // The code from the server-access request becomes the auth token of the login
                    // result.
                    sendLoginResult(player, serverAuthToken);
                } else {
                    Logger.warn("SFSDK", "The Google Games request server side access failed." + task.getException());
                    handleSignInError(activity, task.getException());
                }
            }
        });
    }

    /**
     * Always reports failure code 1006 with the generic localised text, whatever the exception.
     * Tracking happens only for an ApiException, so a null exception (from the init failure path)
     * or any other exception type is reported but not tracked.
     */
    private void handleSignInError(Activity activity, Exception exception) {
        int errorCode = 1006;
        onLoginFailed(errorCode, activity.getString(StringRes.login_failed));

        if (exception instanceof ApiException) {
            int statusCode = ((ApiException) exception).getStatusCode();

            String errorMessage = GoogleErrorCodes.getErrorMessage(statusCode);
            Map<String, String> extraParams = null;
            if (GoogleErrorCodes.isDeveloperError(statusCode)) {
                extraParams = new HashMap<>();
                extraParams.put("web_client_id", SdkCore.getInstance().getGoogleWebClientId());
            }

            // Tracked under login type 8, matching this provider's loginType.
            EventTracker.getInstance().trackLoginError(8, statusCode, errorMessage, extraParams);
        }
    }

    private void sendLoginResult(Player player, String serverAuthToken) {
        LoginInfo result = new LoginInfo();
        result.setType(loginType);
        result.setUid(player.getPlayerId());
        result.setDisplayName(player.getDisplayName());
        result.setAuthToken(serverAuthToken);
        // The player's icon image URL serves as the avatar, and no email is set for this login
        // type.
        result.setAvatarUrl(player.getIconImageUrl());
        onLoginSuccess(result);
    }

    private void fetchCurrentPlayer(final Activity activity) {
        // Runs only after authentication succeeded; a failed fetch ends the chain with an error.
        Task<Player> fetchCurrentPlayerTask = PlayGames.getPlayersClient(activity).getCurrentPlayer();
        fetchCurrentPlayerTask.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    Player player = task.getResult();
                    requestServerAuthToken(activity, player);
                } else {
                    Logger.warn("SFSDK", "The Google Games get current player failed." + task.getException());
                    handleSignInError(activity, task.getException());
                }
            }
        });
    }

    private void checkAuthentication(final Activity activity) {
        Task<AuthenticationResult> task = signInClient.isAuthenticated();
        task.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // getResult is only read after isSuccessful, so a failed check falls into the else
                // branch instead of throwing.
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    fetchCurrentPlayer(activity);
                } else {
                    Logger.info("SFSDK", "Google Play Games failed authentication, start to sign-in.");
                    // A failed check and an unauthenticated player are treated alike: both fall
                    // back to interactive sign-in rather than reporting an error.
                    startSignIn(activity);
                }
            }
        });
    }

    private void startSignIn(final Activity activity) {
        // Interactive sign-in. A failed task, or a result that is still not authenticated, ends
        // the chain with an error.
        Task<AuthenticationResult> task = signInClient.signIn();
        task.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    fetchCurrentPlayer(activity);
                } else {
                    Logger.warn("SFSDK", "The Google Games SignIn failed." + task.getException());
                    handleSignInError(activity, task.getException());
                }
            }
        });
    }

    public void initSdk() {
        try {
            if (this.initialized) {
                Logger.verbose("SFSDK", "Google Play Games sign-in init already. just ignore.");
                return;
            }

            // An empty app id only logs a warning; initialisation continues and can still succeed.
            final String appId = this.context.getString(StringRes.games_app_id);
            if (TextUtils.isEmpty(appId)) {
                Logger.warn("SFSDK", "Google Play Games appId is null or empty.");
            }

            PlayGamesSdk.initialize(context);

            Logger.info("SFSDK", "Google Play Games sign-in initialized.");
            // Set only after PlayGamesSdk.initialize returns; an exception leaves it false so
            // login can retry.
            this.initialized = true;
        } catch (Exception e) {
            Logger.error("SFSDK", "Google Play Games sign-in init failed with exception.", e);
            this.initialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public void clearReference() {
        // Only the activity reference is cleared; this provider registers no result listener, so
        // none is removed.
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
    }

    @Override
    public void login(ActivityHolder activityHolder) {
        final Activity activity = activityHolder.getActivity();

        try {
            if (!ActivityChecker.isValid(activity)) {
                return;
            }

            Logger.info("SFSDK", "Google Play Games sign-in called.");
            if (!this.initialized) {
                Logger.info("SFSDK", "Google Play Games sign-in not initialized, just call init to retry.");

                initSdk();
            }

            if (!this.initialized) {
                Logger.warn("SFSDK", "Google Play Games sign-in init failed.");
                // Reported through handleSignInError with a null exception, so the failure is
                // notified but not tracked.
                handleSignInError(activity, null);
                return;
            }

            setActivityHolder(activityHolder);

            beginLogin();

            // A fresh client is taken on each login so that it is bound to the current activity.
            signInClient = PlayGames.getGamesSignInClient(activity);
            // Returns immediately; the outcome arrives later through the task listeners.
            checkAuthentication(activity);
        } catch (Exception e) {
            // Ends the login state, then notifies failure directly through LoginManager with the
            // exception message appended.
            endLogin();
            Logger.error("SFSDK", "Google Play Games sign-in failed with exception.", e);
            e.printStackTrace();

            LoginManager.getInstance().notifyLoginFailed(loginType, 1006, activity.getString(StringRes.login_failed) + e.getMessage());
        }
    }
}
