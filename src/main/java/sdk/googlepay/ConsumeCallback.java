/*
 * Relays the outcome of consuming one purchase: success and failure are each re-posted through
 * ThreadUtils.runOnMainThread as a task that reads this object's component, purchase and callback
 * fields.
 */
package sdk.googlepay;

import app.sdk.ResultCallback;

import com.android.billingclient.api.Purchase;

import thread.ThreadUtils;

class ConsumeCallback implements ResultCallback {

  final ResultCallback callback;

  final GooglePayComponent component;

  final Purchase purchase;

  ConsumeCallback(GooglePayComponent component, Purchase purchase, ResultCallback callback) {
    this.component = component;
    this.purchase = purchase;
    this.callback = callback;
  }

  /**
   * The consumed token is ignored, because ConsumeSuccessTask works from the stored purchase.
   */
  public void onConsumed(String token) {
    ThreadUtils.runOnMainThread(new ConsumeSuccessTask(this));
  }

  @Override
  public void onFailed(int code, String message) {
    ThreadUtils.runOnMainThread(new ConsumeFailedTask(this, code, message));
  }

  @Override
  public void onSuccess(Object token) {
    onConsumed((String)token);
  }
}
