// Stand-in for the Facebook Android SDK's com.facebook.share.widget.GameRequestDialog (not served here).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Shows nothing: show answers the registered callback at once with the result a test set with
 * {@link #setTestResult}, else as cancelled. {@link #getLastShown} is what was last shown.
 */
public class GameRequestDialog {
    private static Result testResult;
    private static GameRequestContent lastShown;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** Test hook: the result the next dialogs give (null: cancelled). */
    public static void setTestResult(Result result) {
        testResult = result;
    }

    /** Test hook: the content last shown. */
    public static GameRequestContent getLastShown() {
        return lastShown;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        lastShown = content;
        // Without a registered callback, the content is only recorded; the real dialog opens
        // regardless.
        if (callback == null) {
            return;
        }
        // testResult is kept, so every later show gets the same answer.
        if (testResult != null) {
            callback.onSuccess(testResult);
        } else {
            callback.onCancel();
        }
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        /** Test hook: the real results are made by the SDK. */
        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
