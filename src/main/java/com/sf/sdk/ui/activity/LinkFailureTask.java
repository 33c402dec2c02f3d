/*
 * Main-thread failure handler for linking: hides the activity's loading indicator and passes the
 * code and message to GameSdk's link-failure handling for type 2.
 */
package com.sf.sdk.ui.activity;

import sdk.core.GameSdk;

class LinkFailureTask implements Runnable {

    final LinkCallback callback;
    final int code;
    final String message;

    LinkFailureTask(LinkCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        GameSdk.getInstance().handleLinkFailure(2, code, message);
    }
}
