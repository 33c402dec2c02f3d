/*
 * The caller of execute handles either the 200 body with its duration, or the failure.
 */
package callback;

/**
 * Outcome of app.http's synchronous execute: the 200 body, or a failure after the last attempt.
 */
public interface ResponseCallback {

    void onSuccess(String result, long duration);

    void onFailure();
}
