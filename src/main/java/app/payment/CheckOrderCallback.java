/*
 * Receives the server's answer to checkPurchase and hands the result to CheckOrderTask on the main
 * thread. Any check state other than 2 marks the purchase state 3, removes it by purchase token
 * and rewrites the purchases cache. State 2 leaves it cached for loadPurchases to retry. A failed
 * request only logs and posts CheckFailTask, so the cache stays untouched.
 */
package app.payment;

import app.logger.Logger;
import app.sdk.ResultCallback;

import model.CheckResult;
import model.PayOrder;

import thread.ThreadUtils;

class CheckOrderCallback implements ResultCallback<CheckResult> {

    final BasePaymentComponent component;
    final ResultCallback resultCallback;
    final PayOrder order;
    final String userId;
    final String orderId;

    CheckOrderCallback(BasePaymentComponent component, app.sdk.ResultCallback resultCallback, String userId, String orderId, PayOrder order) {
        this.component = component;
        this.resultCallback = resultCallback;
        this.userId = userId;
        this.orderId = orderId;
        this.order = order;
    }

    public void handleSuccess(CheckResult checkResult) {
        final int checkState = checkResult.getCheckState();
        Logger.info("SFSDK", "Sdk complete order check success. checkState:" + checkState);
        ThreadUtils.runOnMainThread(new CheckOrderTask(this, checkState, checkResult));
        if (checkState != 2) {
            this.order.setState(3);
            this.component.purchases.remove(this.order.getPurchaseToken());
            this.component.savePurchases();
        }
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.warn("SFSDK", "Sdk complete order check failed. code:" + code + ", message:" + message);
        ThreadUtils.runOnMainThread(new CheckFailTask(this, code, message));
    }

    @Override
    public void onSuccess(CheckResult checkResult) {
        this.handleSuccess(checkResult);
    }
}
