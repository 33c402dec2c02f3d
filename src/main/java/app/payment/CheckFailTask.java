/*
 * Delivers a failed order check to the caller's callback; CheckOrderCallback posts it to the main
 * thread.
 */
package app.payment;

class CheckFailTask implements Runnable {

    final CheckOrderCallback callback;
    final int code;
    final String message;
    CheckFailTask(CheckOrderCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    public void run() {
        this.callback.resultCallback.onFailed(code, message);
    }
}
