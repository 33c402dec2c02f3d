/*
 * Routes SDK sign-ins to the providers registered in the constructor, keyed by each provider's own
 * login type. login stores the caller's callback for that type and starts the provider. The
 * provider later reports back through notifyLoginSuccess or notifyLoginFailed, which take the
 * callback out so it runs once. reset drops all pending callbacks and signs every provider out.
 */
package login;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import app.logger.Logger;
import app.sdk.ResultCallback;
import app.signin.GoogleLoginProvider;
import app.signin.PlayGamesLoginProvider;
import lifecycle.ActivityHolder;
import model.LoginInfo;
import res.StringRes;

/**
 * The third-party sign-ins by login type (3 Google, 8 Play Games). login runs the provider's flow
 * and hands its LoginInfo, or its failure, to the callback; one pending callback per type.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<Integer, LoginProvider> providers = new HashMap<>();
    private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

    private LoginManager() {
        addProvider(new GoogleLoginProvider());
        addProvider(new PlayGamesLoginProvider());
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private void addProvider(LoginProvider provider) {
        // A provider whose type is already present replaces the earlier one.
        providers.put(provider.getLoginType(), provider);
    }

    /**
     * Success gives a {@link LoginInfo}. A type with no supported provider fails with 1006.
     */
    public void login(ActivityHolder holder, int type, ResultCallback callback) {
        Activity activity = holder.getActivity();
        LoginProvider provider = providers.get(type);
        if (provider == null || !provider.isSupported() || activity == null) {
            Logger.warn("SFSDK", "No login provider for type " + type + ".");
            if (callback != null) {
                // Without an Activity there is no string resource to read, so the message is null.
                callback.onFailed(1006, activity == null ? null : activity.getString(StringRes.login_failed));
            }
            return;
        }
        if (provider.context == null) {
            // Set once from the application context, so the provider's context is not the
            // Activity.
            provider.context = activity.getApplicationContext();
        }
        synchronized (callbacks) {
            // Stored before the flow starts, so a provider that reports at once still finds it. A
            // second login of the same type replaces the earlier callback, which is then never
            // called.
            callbacks.put(type, callback);
        }
        provider.login(holder);
    }

    /**
     * The profile of the user's account on that platform is what its sign-in returns, so this runs
     * the same flow as login.
     */
    public void getUserProfile(ActivityHolder holder, int type, ResultCallback callback) {
        login(holder, type, callback);
    }

    /**
     * Signs out of every provider and drops pending callbacks (used on SDK logout).
     */
    public void reset() {
        synchronized (callbacks) {
            // Cleared before logout, so a failure that a provider reports while signing out
            // reaches no caller.
            callbacks.clear();
        }
        for (LoginProvider provider : providers.values()) {
            provider.logout();
            provider.clearReference();
        }
    }

    public void notifyLoginSuccess(int type, LoginInfo info) {
        ResultCallback callback = takeCallback(type);
        if (callback != null) {
            callback.onSuccess(info);
        }
    }

    public void notifyLoginFailed(int type, int code, String message) {
        ResultCallback callback = takeCallback(type);
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

    private ResultCallback takeCallback(int type) {
        synchronized (callbacks) {
            // Removing the callback means a second report for the same type, or one after reset,
            // finds nothing and is ignored.
            return callbacks.remove(type);
        }
    }
}
