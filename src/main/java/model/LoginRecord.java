/*
 * Immutable record that survives storage as JSON. toJson writes {uid, loginTime} and the JSON
 * constructor reads the same keys back.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One login of a uid, kept until it is uploaded as a "loginlog" with the time since the login.
 */
public class LoginRecord {
    private final String uid;
    private final long loginTime;

    public LoginRecord(String uid, long loginTime) {
        this.uid = uid;
        this.loginTime = loginTime;
    }

    public LoginRecord(JSONObject json) {
        // Missing keys give uid "" and loginTime 0.
        this(json.optString("uid"), json.optLong("loginTime"));
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key whose value is null, so a null uid is stored as absent and reads
        // back as "".
        return new JSONObject().put("uid", uid).put("loginTime", loginTime);
    }

    public String getUid() {
        return uid;
    }

    public long getLoginTime() {
        return loginTime;
    }

    /** Milliseconds from the login to nowMs. */
    public long getDuration(long nowMs) {
        // Example: loginTime 1000 and nowMs 61000 give 60000. A clock set back before the login
        // gives a negative value.
        return nowMs - loginTime;
    }
}
