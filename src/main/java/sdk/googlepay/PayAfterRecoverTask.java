/*
 * Finishes a recovered order under the local id read again from the stored purchase, then shows a
 * recovered toast on the dialog's activity.
 */
package sdk.googlepay;

import res.StringRes;

import util.ToastUtils;

class PayAfterRecoverTask implements Runnable {

  final PayAfterRecoverCallback parent;

  PayAfterRecoverTask(PayAfterRecoverCallback parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    LastOrderCallback lastOrder = parent.callback.lastOrder;
    lastOrder.component.finishOrder(lastOrder.component.getLocalOrderId(lastOrder.purchase), true);
    ToastUtils.showToast(lastOrder.activity, StringRes.lastOrderRecovered);
  }
}
