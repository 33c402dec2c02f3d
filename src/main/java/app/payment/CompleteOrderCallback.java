/*
 * Receives the server's reply to completePurchase. A reply goes to CompleteOrderTask on the main
 * thread. A failed request never reaches the caller directly; it falls back to checkPurchase with
 * the same callback, so the caller hears the check's outcome instead.
 */
package app.payment;

import app.logger.Logger;
import app.sdk.ResultCallback;

import model.CheckResult;
import model.PayOrder;

import thread.ThreadUtils;

class CompleteOrderCallback implements ResultCallback<CheckResult> {
    final BasePaymentComponent component;
    final PayOrder order;
    final ResultCallback resultCallback;

    CompleteOrderCallback(BasePaymentComponent component, PayOrder order, ResultCallback resultCallback) {
        this.component = component;
        this.order = order;
        this.resultCallback = resultCallback;
    }

    public void handleSuccess(CheckResult checkResult) {
        ThreadUtils.runOnMainThread(new CompleteOrderTask(this, checkResult));
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.warn("SFSDK", "Sdk complete order failed. code:" + code + ", message:" + message);
        this.component.checkPurchase(this.order, this.resultCallback);
    }

    @Override
    public void onSuccess(CheckResult checkResult) {
        this.handleSuccess(checkResult);
    }
}
