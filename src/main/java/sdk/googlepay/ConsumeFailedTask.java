/*
 * Reports a failed consume by dismissing the progress dialog first, then passing the code and
 * message unchanged to the original callback.
 */
package sdk.googlepay;

class ConsumeFailedTask implements Runnable {

  final int code;

  final ConsumeCallback consume;

  final String message;

  ConsumeFailedTask(ConsumeCallback consume, int code, String message) {
    this.consume = consume;
    this.code = code;
    this.message = message;
  }

  @Override
  public void run() {
    this.consume.component.dismissDialog();
    this.consume.callback.onFailed(this.code, this.message);
  }
}
