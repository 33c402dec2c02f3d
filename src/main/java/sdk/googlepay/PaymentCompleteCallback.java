/*
 * Receives the consume result for a recovered last order. On success the SDK order is queried
 * again by user id and local order id before PayAfterRecoverCallback finishes it; on failure
 * PaymentFailedTask dismisses the dialog and shows a toast.
 */
package sdk.googlepay;

import app.sdk.ResultCallback;

import app.logger.Logger;

import model.CheckResult;

import thread.ThreadUtils;

class PaymentCompleteCallback implements ResultCallback {

  final LastOrderCallback lastOrder;

  PaymentCompleteCallback(LastOrderCallback lastOrder) {
    this.lastOrder = lastOrder;
  }

  public void onCheckSuccess(CheckResult result) {
    Logger.info("SFSDK", "Sdk check before pay success, the last payment complete. orderId:" + lastOrder.localOrderId);
    String userId = lastOrder.component.getUserId();
    lastOrder.component.queryOrder(userId, lastOrder.localOrderId, new PayAfterRecoverCallback(this));
  }

  @Override
  public void onFailed(int code, String message) {
    Logger.info("SFSDK", "Sdk check before pay failed, the last payment complete failed, orderId:" + lastOrder.localOrderId);
    ThreadUtils.runOnMainThread(new PaymentFailedTask(this));
  }

  @Override
  public void onSuccess(Object result) {
    this.onCheckSuccess((CheckResult)result);
  }
}
