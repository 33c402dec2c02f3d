/*
 * Opens sf_sdk_store, a different file from PrefsStore's sf_sdk_prefs, so values written through
 * one are not seen through the other.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file, opened for one Context.
 */
public class SdkStore {

    private final SharedPreferences preferences;

    public SdkStore(Context context) {
        this.preferences = context.getSharedPreferences("sf_sdk_store", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
