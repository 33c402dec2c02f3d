/*
 * Reports a failed consume during checkOrders: dismisses the dialog and passes Play's code and
 * message on, skipping the callback when checkOrders was given null.
 */
package sdk.googlepay;

class PreRegisterFailedTask implements Runnable {

  final int code;

  final PreRegisterCallback callback;

  final String message;

  PreRegisterFailedTask(PreRegisterCallback callback, int code, String message) {
    this.callback = callback;
    this.code = code;
    this.message = message;
  }

  @Override
  public void run() {
    this.callback.owner.component.dismissDialog();
    if (this.callback.owner.callback != null) {
      this.callback.owner.callback.onFailed(this.code, this.message);
    }
  }
}
