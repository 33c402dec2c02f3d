/*
 * The callback contract for one ActivityHolder: each forwarded result, then a single onEnd when
 * the holder ends.
 */
package lifecycle;

import android.content.Intent;

/**
 * Receives the activity results an {@link ActivityHolder} dispatches, and its end.
 */
public interface ActivityResultCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The holder's Activity is gone; no more results will come.
     */
    void onEnd();
}
