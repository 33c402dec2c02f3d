/*
 * Filled field by field through setters, with nothing derived or checked: every string starts null
 * and accountType 0, so callers must expect null for any detail the profile reply lacked.
 */
package model;

/**
 * The current user's profile on the platform they logged in with (queryProfile).
 */
public class UserProfile {
    private String userName;
    private int accountType;
    private String avatarUrl;
    private String nickname;
    private String email;
    private String phone;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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
}
