/*
 * Builds an account from a server reply or a stored copy and writes it back with toJson under the
 * same keys, so the constructor and toJson must stay in step. Identity fields are final once
 * parsed. Expiry, login time and the remembered flag have setters, so they can change after
 * parsing.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account as the SDK server returns it (login, register, link, refresh). toJson writes
 * the same keys back, plus the local lastLoginTime and remembered flag, so stored accounts rebuild.
 */
public class UserInfo {
    private final String uid;
    private final String token;
    private final String userName;
    private final int accountType;
    private final String countryCode;
    private final int avatarType;
    private long expiresIn;
    private long lastLoginTime;
    private boolean remembered;

    /**
     * uid and token are required. A reply without lastLoginTime is a fresh login, stamped now.
     */
    public UserInfo(JSONObject json) throws JSONException {
        // getString throws JSONException for a missing uid or token, which fails the whole
        // constructor; all other keys fall back to empty, 0 or false.
        uid = json.getString("uid");
        token = json.getString("token");
        userName = json.optString("userName");
        accountType = json.optInt("accountType");
        countryCode = json.optString("countryCode");
        avatarType = json.optInt("avatarType");
        // optLong gives 0 when the reply has no expiresIn.
        expiresIn = json.optLong("expiresIn");
        lastLoginTime = json.optLong("lastLoginTime", System.currentTimeMillis());
        // A reply without this key starts as not remembered; the key is present in toJson output.
        remembered = json.optBoolean("remembered");
    }

    /**
     * Any null string is dropped by put rather than stored, and optString turns it into an empty
     * string on rebuild; uid and token are never null here, since getString either returns a value
     * or throws.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("uid", uid)
                .put("token", token)
                .put("userName", userName)
                .put("accountType", accountType)
                .put("countryCode", countryCode)
                .put("avatarType", avatarType)
                .put("expiresIn", expiresIn)
                .put("lastLoginTime", lastLoginTime)
                .put("remembered", remembered);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** The account name (shown, masked or matched by the account pages). */
    public String getUserName() {
        return userName;
    }

    /** The login/account type: 1 guest, 2 email, 7 SDK account, 8 Play Games ... */
    public int getAccountType() {
        return accountType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getAvatarType() {
        return avatarType;
    }

    /** Token lifetime in seconds. */
    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /** Time of the last login, in ms. */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isRemembered() {
        return remembered;
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }
}
