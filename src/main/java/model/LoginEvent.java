/*
 * Immutable pair set once; the constructor checks neither value.
 */
package model;

/**
 * The credentials of an SDK/email account that was just registered or linked, handed to
 * AccountStorage for the next login.
 */
public class LoginEvent {
    private final String account;
    private final String password;

    public LoginEvent(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
