package login.ui;

import app.sdk.ResultCallback;

import util.DeviceInfo;

import model.UserInfo;

import sdk.core.GameSdk;

/**
 * Completes a successful login on the main thread: dismisses the dialog, stores the visitor uid
 * for visitor logins, hands the user to GameSdk, then notifies the caller.
 */
class LoginSuccessTask implements Runnable {
    final LoginCallback owner;
    final UserInfo user;

    LoginSuccessTask(LoginCallback owner, UserInfo user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        ProgressDialogs.dismissLoadingDialog(owner.dialog);
        if (owner.visitorLogin) {
            // Only visitor logins overwrite the saved visitor uid.
            DeviceInfo.saveVisitorUid(owner.info.getUid());
        }
        GameSdk.getInstance().loginWithUser(user);
        ResultCallback callback = owner.callback;
        if (callback != null) {
            callback.onSuccess(user);
        }
    }
}
