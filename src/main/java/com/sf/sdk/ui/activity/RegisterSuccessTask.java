package com.sf.sdk.ui.activity;

import sdk.core.GameSdk;

import storage.AccountStorage;

import model.LoginEvent;

import model.UserInfo;

/**
 * Runs on the UI thread after registration succeeds. It closes the screen, saves the credentials,
 * then logs in the new user.
 */
class RegisterSuccessTask implements Runnable {

    final RegisterCallback callback;
    final UserInfo userInfo;

    RegisterSuccessTask(RegisterCallback callback, UserInfo userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        callback.activity.finish();
        AccountStorage.save(new LoginEvent(callback.account, callback.password));
        GameSdk.getInstance3().loginWithUser(userInfo);
    }
}
