/*
 * Receives the result of the order query made after a recovered purchase was consumed; the
 * returned record is unused, and PayAfterRecoverTask is posted to finish the order.
 */
package sdk.googlepay;

import app.sdk.ResultCallback2;

import model.PayRecord;

import thread.ThreadUtils;

class PayAfterRecoverCallback implements ResultCallback2 {

  final PaymentCompleteCallback callback;

  PayAfterRecoverCallback(PaymentCompleteCallback callback) {
    this.callback = callback;
  }

  public void onRecovered(PayRecord record) {
    ThreadUtils.runOnMainThread(new PayAfterRecoverTask(this));
  }

  @Override
  public void onResult(Object record) {
    this.onRecovered((PayRecord)record);
  }
}
