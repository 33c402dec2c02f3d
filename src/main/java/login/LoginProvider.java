/*
 * Base of every sign-in provider. login receives the ActivityHolder; setActivityHolder keeps it
 * only weakly, and getCurrentContext falls back to the application context once it is gone. Both
 * finishing paths reset loggingIn and call clearReference before LoginManager is told, and they
 * pass loginType so the manager knows which provider finished.
 */
package login;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import lifecycle.ActivityHolder;
import model.LoginInfo;

/**
 * One third-party sign-in, registered in {@link LoginManager} under its login type. A subclass
 * runs its flow in login and ends it with onLoginSuccess or onLoginFailed.
 */
public abstract class LoginProvider {
    protected int loginType;
    protected boolean initialized;
    /**
     * Application context, set by LoginManager before the first login.
     */
    protected Context context;
    /**
     * Weak, so a provider never keeps a closed screen alive; get() may return null at any time
     * after the holder is collected.
     */
    protected WeakReference<ActivityHolder> activityRef;
    /**
     * True between beginLogin and endLogin.
     */
    protected boolean loggingIn;

    public abstract boolean isSupported();

    public abstract void login(ActivityHolder activityHolder);

    public abstract void logout();

    /**
     * Drops whatever the provider keeps of the current Activity.
     */
    public abstract void clearReference();

    public int getLoginType() {
        return loginType;
    }

    /**
     * The Activity of the running login, or else the application context.
     */
    protected Context getCurrentContext() {
        // Either the reference or the holder's Activity may be gone, and each null step falls
        // through to the application context, which is itself null until set.
        ActivityHolder holder = activityRef == null ? null : activityRef.get();
        Activity activity = holder == null ? null : holder.getActivity();
        return activity != null ? activity : context;
    }

    protected void setActivityHolder(ActivityHolder activityHolder) {
        activityRef = new WeakReference<>(activityHolder);
    }

    protected void beginLogin() {
        loggingIn = true;
    }

    protected void endLogin() {
        loggingIn = false;
    }

    protected void onLoginSuccess(LoginInfo info) {
        // State is reset and the Activity dropped before listeners hear of the result, so a new
        // login started from a listener is not undone by these calls afterwards.
        endLogin();
        clearReference();
        LoginManager.getInstance().notifyLoginSuccess(loginType, info);
    }

    protected void onLoginFailed(int code, String message) {
        endLogin();
        clearReference();
        LoginManager.getInstance().notifyLoginFailed(loginType, code, message);
    }
}
