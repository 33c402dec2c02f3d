/*
 * Main-thread half of a failed order creation: closes the manager's loading dialog, then passes
 * the server's code and message to GameSdk.
 */
package app.payment;

import sdk.core.GameSdk;

class CreateOrderFailTask implements Runnable {

    final CreateOrderCallback callback;
    final int code;
    final String message;

    CreateOrderFailTask(CreateOrderCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.manager.dismissLoading();
        GameSdk.getInstance().handlePayFailure(code, message);
    }
}
