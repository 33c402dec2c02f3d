/*
 * Main-thread task that calls onSuccess on the SubmitCallback's game callback, if one was given.
 */
package sdk.core;

class SubmitSuccessTask implements Runnable {

    final SubmitCallback submitCallback;

    SubmitSuccessTask(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void run() {
        if (submitCallback.callback != null) {
            submitCallback.callback.onSuccess();
        }
    }

}
