/*
 * Ends a failed recovery by dismissing the progress dialog and showing a recovery-failed toast;
 * the local order is left unfinished.
 */
package sdk.googlepay;

import res.StringRes;

import util.ToastUtils;

class PaymentFailedTask implements Runnable {

  final PaymentCompleteCallback callback;

  PaymentFailedTask(PaymentCompleteCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    this.callback.lastOrder.component.dismissDialog();
    ToastUtils.showToast(this.callback.lastOrder.activity, StringRes.lastOrderRecoverFailed);
  }
}
