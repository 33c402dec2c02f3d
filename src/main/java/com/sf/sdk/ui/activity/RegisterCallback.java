/*
 * Receives the outcome of the registration request for EmailAccountActivity. A success payload is
 * cast to UserInfo and handled by a RegisterSuccessTask; a failure is logged and handled by a
 * RegisterFailureTask. Both are posted to the main thread. The account and password are kept here
 * so the success path can store them.
 */
package com.sf.sdk.ui.activity;

import app.sdk.ResultCallback;

import app.logger.Logger;

import model.UserInfo;

import thread.ThreadUtils;

class RegisterCallback implements ResultCallback {

    final EmailAccountActivity activity;
    final String account;
    final String password;

    RegisterCallback(EmailAccountActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    public void onRegisterSuccess(final UserInfo userInfo) {
        ThreadUtils.runOnMainThread(new RegisterSuccessTask(this, userInfo));
    }

    @Override
    public void onFailed(final int code, final String message) {
        // Logged on the callback's own thread, before posting.
        Logger.warn("SFSDK", "Register failed. code:" + code + "; message:" + message);
        ThreadUtils.runOnMainThread(new RegisterFailureTask(this, code, message));
    }

    @Override
    public void onSuccess(Object data) {
        // The payload must be a UserInfo; any other type makes this cast throw here.
        onRegisterSuccess((UserInfo) data);
    }

}
