/*
 * Relays the consume result for a purchase picked up by checkOrders; both outcomes are posted
 * through ThreadUtils.runOnMainThread as tasks that read owner and purchase. The token passed to
 * onPreRegistered is unused.
 */
package sdk.googlepay;

import app.sdk.ResultCallback;

import com.android.billingclient.api.Purchase;

import thread.ThreadUtils;

class PreRegisterCallback implements ResultCallback
{

  final RecoverQueryCallback owner;

  final Purchase purchase;

  PreRegisterCallback(RecoverQueryCallback owner, Purchase purchase)
  {
    this.owner = owner;
    this.purchase = purchase;
  }

  public void onPreRegistered(String token)
  {
    ThreadUtils.runOnMainThread(new PreRegisterSuccessTask(this));
  }

  @Override
  public void onFailed(int code, String message)
  {
    ThreadUtils.runOnMainThread(new PreRegisterFailedTask(this, code, message));
  }

  @Override
  public void onSuccess(Object result)
  {
    onPreRegistered((String)result);
  }
}
