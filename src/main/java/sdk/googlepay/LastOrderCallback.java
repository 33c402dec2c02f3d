/*
 * Handles the user's answer to the unfinished-last-order dialog from checkLastOrder. Confirming
 * consumes the old purchase and hands the outcome to PaymentCompleteCallback, which reads these
 * fields; cancelling only logs, since the new order was already failed.
 */
package sdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import dialog.ConfirmDialog;

import app.logger.Logger;

class LastOrderCallback implements ConfirmDialog.DialogListener {

  final Activity activity;

  final String localOrderId;

  final GooglePayComponent component;

  final Purchase purchase;

  LastOrderCallback(
      GooglePayComponent component, Purchase purchase, String localOrderId, Activity activity) {
    this.component = component;
    this.purchase = purchase;
    this.localOrderId = localOrderId;
    this.activity = activity;
  }

  @Override
  public void onConfirm() {
    component.consumePurchase(purchase, new PaymentCompleteCallback(this));
  }

  @Override
  public void onCancel() {
    Logger.verbose("SFSDK", "Sdk check before pay canceled.");
  }
}
