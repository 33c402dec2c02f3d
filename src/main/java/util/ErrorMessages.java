package util;

import android.text.TextUtils;

import com.sf.sdk.app.SfSdkManager;

import res.StringRes;

/**
 * Turns a failure code and the server's description into the text shown to the player.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * Code -3 (no network) gives the network text. Otherwise the description is kept; an empty
     * one gives the code in brackets, e.g. "(1002)".
     */
    public static String getMessage(int code, String desc) {
        if (code == -3 && SfSdkManager.getApplication() != null) {
            return SfSdkManager.getApplication().getString(StringRes.network_unavailable);
        }
        return TextUtils.isEmpty(desc) ? "(" + code + ")" : desc;
    }
}
