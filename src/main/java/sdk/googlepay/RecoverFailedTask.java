/*
 * Ends checkOrders when no unconsumed purchase exists: dismisses the dialog and reports 2001 with
 * the no-purchase message, if a callback was given.
 */
package sdk.googlepay;

import res.StringRes;

class RecoverFailedTask implements Runnable {

  final RecoverQueryCallback owner;

  RecoverFailedTask(RecoverQueryCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.component.dismissDialog();
    if (owner.callback != null) {
      owner.callback.onFailed(2001, owner.component.getString(StringRes.noPurchaseToRecover));
    }
  }
}
