/*
 * Runnable that closes the dialog of owner's component and then runs checkLastOrder with owner's
 * activity and the stored purchase.
 */
package sdk.googlepay;

import com.android.billingclient.api.Purchase;

/**
 * Dismisses the pre-pay check dialog before asking about the old purchase.
 */
class CheckLastOrderTask implements Runnable {

  final PayCheckCallback owner;

  final Purchase purchase;

  CheckLastOrderTask(PayCheckCallback owner, Purchase purchase) {
    this.owner = owner;
    this.purchase = purchase;
  }

  @Override
  public void run() {
    // The dialog is dismissed first, so the old-purchase check does not open over it.
    this.owner.component.dismissDialog();
    this.owner.component.checkLastOrder(this.owner.activity, this.purchase);
  }
}
