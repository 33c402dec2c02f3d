/*
 * After checkOrders consumes a purchase, dismisses the dialog, logs and tracks the purchase as a
 * pay order, and returns its purchase token to the callback if there is one.
 */
package sdk.googlepay;

import analytics.EventTracker;

import app.logger.Logger;

import order.PayOrderImpl;

class PreRegisterSuccessTask implements Runnable {

  final PreRegisterCallback callback;

  PreRegisterSuccessTask(PreRegisterCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.owner.component.dismissDialog();
    String token = callback.purchase.getPurchaseToken();
    Logger.info("SFSDK", "Pre-registration purchase: " + token);
    EventTracker.getInstance().trackPayOrder(new PayOrderImpl(callback.purchase));
    if (callback.owner.callback != null) {
      callback.owner.callback.onSuccess(token);
    }
  }
}
