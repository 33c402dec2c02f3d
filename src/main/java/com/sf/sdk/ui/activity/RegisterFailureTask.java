/*
 * Main-thread failure handler for registration: hides the loading indicator and reports the code
 * and message through GameSdk's login-error handling with type 2, leaving the form open.
 */
package com.sf.sdk.ui.activity;

import sdk.core.GameSdk;

class RegisterFailureTask implements Runnable {

    final RegisterCallback callback;
    final int code;
    final String message;

    RegisterFailureTask(RegisterCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        GameSdk.getInstance().handleLoginError(2, code, message);
    }
}
