/*
 * Receives the outcome of the email link request. A success payload is cast to UserInfo and
 * handled by a LinkSuccessTask; a failure is logged and handled by a LinkFailureTask. Both tasks
 * are posted to the main thread, and both read the activity and credentials kept here.
 */
package com.sf.sdk.ui.activity;

import app.sdk.ResultCallback;

import app.logger.Logger;

import model.UserInfo;

import thread.ThreadUtils;

class LinkCallback implements ResultCallback {

    final LinkActivity activity;
    final String account;
    final String password;

    LinkCallback(LinkActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    public void onLinkResult(final UserInfo userInfo) {
        ThreadUtils.runOnMainThread(new LinkSuccessTask(this, userInfo));
    }

    @Override
    public void onFailed(final int code, final String message) {
        // Logged on the callback's own thread, before posting.
        Logger.warn("SFSDK", "Link account failed. code:" + code + "; message:" + message);
        ThreadUtils.runOnMainThread(new LinkFailureTask(this, code, message));
    }

    @Override
    public void onSuccess(Object data) {
        // The payload must be a UserInfo; any other type makes this cast throw here.
        onLinkResult((UserInfo) data);
    }

}
