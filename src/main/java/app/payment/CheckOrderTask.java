/*
 * Runs on the main thread and turns a check state into the caller's result. States 2 and 3 become
 * failure 1017 with a localized message. State 1 becomes success, followed by a fresh queryOrder
 * whose record only feeds RecheckOrderCallback's tracking. Any other state calls nothing.
 */
package app.payment;

import res.StringRes;

import model.CheckResult;

class CheckOrderTask implements Runnable {
    final CheckOrderCallback callback;
    final int checkState;
    final CheckResult checkResult;

    CheckOrderTask(CheckOrderCallback checkOrderCallback, int checkState, CheckResult checkResult) {
        this.callback = checkOrderCallback;
        this.checkState = checkState;
        this.checkResult = checkResult;
    }

    @Override
    public void run() {
        if (checkState == 2 || checkState == 3) {
            this.callback.resultCallback.onFailed(1017, callback.component.getString(StringRes.ORDER_CHECK_FAILED));
        } else if (checkState == 1) {
            this.callback.resultCallback.onSuccess(checkResult);
            this.callback.component.queryOrder(this.callback.userId, this.callback.orderId, new RecheckOrderCallback(this));
        }
    }
}
