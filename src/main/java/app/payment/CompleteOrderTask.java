/*
 * Interprets the completion's check state on the main thread. States 3 and 2 retry through
 * checkPurchase with the original callback. Every other state counts as success: the caller is
 * told first, then the purchase is marked state 3 and dropped from the purchases cache.
 */
package app.payment;

import app.logger.Logger;

import model.CheckResult;

class CompleteOrderTask implements Runnable {
    final CompleteOrderCallback callback;
    final CheckResult checkResult;

    CompleteOrderTask(CompleteOrderCallback completeOrderCallback, CheckResult checkResult) {
        this.callback = completeOrderCallback;
        this.checkResult = checkResult;
    }

    @Override
    public void run() {
        int state = checkResult.getCheckState();
        Logger.info("SFSDK", "Sdk complete order success. checkState:" + state);
        if (state == 3) {
            Logger.warn("SFSDK", "Sdk complete order success. But check state is unknown, please contact us.");
            // This retry does not loop, because CheckOrderTask reports states 2 and 3 as failures
            // instead of calling checkPurchase again.
            this.callback.component.checkPurchase(this.callback.order, this.callback.resultCallback);
        } else if (state == 2) {
            Logger.warn("SFSDK", "Sdk complete order success. But check state is failed, please contact us.");
            this.callback.component.checkPurchase(this.callback.order, this.callback.resultCallback);
        } else {
            this.callback.resultCallback.onSuccess(this.checkResult);
            this.callback.order.setState(3);
            this.callback.component.purchases.remove(this.callback.order.getPurchaseToken());
            this.callback.component.savePurchases();
        }
    }
}
