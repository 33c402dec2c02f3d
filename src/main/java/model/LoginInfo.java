/*
 * Mutable bean that a provider fills through setters before handing it on. Every String field
 * starts null and type starts 0 until set, and nothing here checks which fields a given provider
 * filled.
 */
package model;

/**
 * What a login provider (guest, Google, Play Games ...) hands over for the SDK server's login,
 * link or unlink call, and for the user profile.
 */
public class LoginInfo {
    private int type;
    private String uid;
    /**
     * The provider's credential for this sign-in. It stays null for a provider that sets none.
     */
    private String authToken;
    private String displayName;
    /**
     * Kept apart from displayName: one is the account's user name, the other the name shown.
     */
    private String userName;
    private String email;
    private String phone;
    private String avatarUrl;

    /** The account type of the provider (1 guest, 8 Play Games ...). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The provider's user id (the device uid for a guest). */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
