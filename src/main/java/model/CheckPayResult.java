/*
 * Immutable view of the reply. A missing payState reads as 0 and a missing payUrl as "", and
 * either one keeps isPayable false.
 */
package model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Answer of /thirdorder/checkUserIp: whether this user may pay on the web, and the pay page the
 * Base64 order is appended to.
 */
public class CheckPayResult {
    private final int payState;
    private final String payUrl;

    public CheckPayResult(JSONObject json) {
        payState = json.optInt("payState");
        payUrl = json.optString("payUrl");
    }

    /** payState 1 with a pay URL. */
    public boolean isPayable() {
        return payState == 1 && !TextUtils.isEmpty(payUrl);
    }

    public String getPayUrl() {
        return payUrl;
    }
}
