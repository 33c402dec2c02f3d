/*
 * Main-thread success handler for registration: closes the form with RESULT_OK, saves the
 * credentials as a login record, then signs the new user in through GameSdk.
 */
package com.sf.sdk.ui.activity;

import android.app.Activity;

import sdk.core.GameSdk;

import storage.AccountStorage;

import model.LoginEvent;

import model.UserInfo;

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
        // RESULT_OK also closes the login screen that opened this one (request 8003).
        callback.activity.setResult(Activity.RESULT_OK);
        callback.activity.finish();
        // finish only schedules the close, so storage and login still run after it.
        AccountStorage.save(new LoginEvent(callback.account, callback.password));
        GameSdk.getInstance().loginWithUser(userInfo);
    }
}
