/*
 * A no-op implementation of both callback methods, so a subclass overrides only the one it needs.
 */
package lifecycle;

import android.content.Intent;

/**
 * Adapter for {@link ActivityResultCallback}: override only what is needed.
 */
public class ActivityListener implements ActivityResultCallback {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onEnd() {
    }
}
