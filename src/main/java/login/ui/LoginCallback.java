/*
 * Receives the result of one account login request and moves the follow-up work to the main
 * thread. Success goes through LoginSuccessTask, which reads this object's fields. Failure
 * dismisses the loading dialog, reports the error, logs out on positive codes and forwards the
 * error to the caller's callback.
 */
package login.ui;

import android.app.Activity;

import app.logger.Logger;

import app.sdk.ResultCallback;

import app.avatar.AvatarResolver;

import model.LoginInfo;

import dialog.LoadingDialog;

import model.UserInfo;

import storage.AccountStorage;

import sdk.core.GameSdk;

import thread.ThreadUtils;

class LoginCallback implements ResultCallback{
    /**
     * May be null when no loading dialog was shown; dismissal accepts that.
     */
    final LoadingDialog dialog;
    /**
     * True when the uid was replaced by the device uid, so success must save it as the visitor
     * uid.
     */
    final boolean visitorLogin;
    final LoginInfo info;
    final ResultCallback callback;
    final int type;
    final Activity activity;

    LoginCallback(LoadingDialog dialog, boolean visitorLogin, LoginInfo info, ResultCallback callback, int type, Activity activity) {
        this.dialog = dialog;
        this.visitorLogin = visitorLogin;
        this.info = info;
        this.callback = callback;
        this.type = type;
        this.activity = activity;
    }

    public void onLoginSuccess(final UserInfo user) {
        ThreadUtils.runOnMainThread(new LoginSuccessTask(this, user));
    }

    @Override
    public void onFailed(final int code, final String message) {
        Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " login failed. code:" + code + "; message:" + message);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismissLoadingDialog(dialog);
                if (code == 1023) {
                    // The account to verify is this device's stored user.
                    GameSdk.getInstance().setPendingUser(AccountStorage.getLastUser());
                }
                GameSdk.getInstance().handleLoginError(type, code, message);
                // Zero or negative codes skip the logout; only positive codes end the current
                // session.
                if (code > 0) {
                    GameSdk.getInstance().logout(activity);
                }
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
    }

    @Override
    public void onSuccess(Object obj) {
        // The result object must be a UserInfo, else the cast throws.
        onLoginSuccess((UserInfo) obj);
    }
}
