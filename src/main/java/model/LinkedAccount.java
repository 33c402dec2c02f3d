/*
 * Mutable entry built two ways: from a server list item, or empty and then filled by setType and
 * setUser after a link.
 */
package model;

import org.json.JSONObject;

/**
 * One account type linked to the current user, keyed by its type (2 email, 7 SDK account ...).
 */
public class LinkedAccount {
    private int type;
    private String name;

    public LinkedAccount() {
    }

    /** An entry of the server's linked-account list: {accountType, userName}. */
    public LinkedAccount(JSONObject json) {
        type = json.optInt("accountType");
        // Missing fields give type 0 and name "".
        name = json.optString("userName");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The account name on the linked side. */
    public String getName() {
        return name;
    }

    /** Takes the name of the user that the link produced. */
    public void setUser(UserInfo user) {
        // A null user clears the name rather than keeping the old one.
        this.name = user == null ? null : user.getUserName();
    }
}
