/*
 * Immutable pair of texts set once in the constructor; neither is checked for null or empty.
 */
package model;

/**
 * A Facebook game request: its title and the message the invited friends see.
 */
public class FacebookInviteData {
    private final String title;
    private final String message;

    public FacebookInviteData(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
