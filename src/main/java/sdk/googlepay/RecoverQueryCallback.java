/*
 * Receives the in-app purchases loaded by checkOrders and starts recovery. Without an unconsumed
 * purchase RecoverFailedTask reports failure; otherwise the purchase is consumed and
 * PreRegisterCallback carries the outcome back to this object's callback.
 */
package sdk.googlepay;

import billing.BillingUtils;

import app.sdk.ConfigCallback;
import app.sdk.ResultCallback;

import com.android.billingclient.api.Purchase;

import java.util.List;

import thread.ThreadUtils;

class RecoverQueryCallback implements ConfigCallback {

  final ResultCallback callback;

  final GooglePayComponent component;

  RecoverQueryCallback(GooglePayComponent component, ResultCallback callback) {
    this.component = component;
    this.callback = callback;
  }

  public void onPurchasesLoaded(List purchases) {
    List unconsumed = BillingUtils.getUnconsumed(purchases);
    Purchase purchase;
    // Only the first unconsumed purchase is handled per call; any others are left as they are.
    if (unconsumed != null && !unconsumed.isEmpty()) {
      purchase = (Purchase)unconsumed.get(0);
    } else {
      purchase = null;
    }

    if (purchase == null) {
      ThreadUtils.runOnMainThread(new RecoverFailedTask(this));
    } else {
      BillingUtils.consume(component.billing.getClient(), purchase, new PreRegisterCallback(this, purchase));
    }
  }

  @Override
  public void accept(Object result) {
    this.onPurchasesLoaded((List)result);
  }
}
