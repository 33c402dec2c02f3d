/*
 * Reads and writes strings in one private SharedPreferences file named sf_sdk_prefs. The file is
 * found through the application held by SfSdkManager, so any Context can be left out of calls.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.app.SfSdkManager;

/**
 * Key-value store of the SDK in the application's SharedPreferences.
 */
public final class PrefsStore {

    private static final String NAME = "sf_sdk_prefs";

    private PrefsStore() {
    }

    private static SharedPreferences prefs() {
        // Looked up on every call rather than cached, so it follows whatever application
        // SfSdkManager returns at the time.
        return SfSdkManager.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a getString right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }
}
