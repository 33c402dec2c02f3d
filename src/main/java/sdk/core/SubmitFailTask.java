/*
 * Main-thread task that hands an upload failure's code and message to the game callback held by a
 * SubmitCallback, doing nothing when that callback is null.
 */
package sdk.core;

class SubmitFailTask implements Runnable {

    final SubmitCallback submitCallback;
    final int code;
    final String message;

    SubmitFailTask(SubmitCallback submitCallback, int code, String errorDesc) {
        this.submitCallback = submitCallback;
        this.code = code;
        this.message = errorDesc;
    }

    @Override
    public void run() {
        if (submitCallback.callback != null) {
            submitCallback.callback.onFailed(code, message);
        }
    }

}
