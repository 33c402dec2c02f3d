/*
 * An immutable value built in one constructor call; any of platform, text or url may be null, and
 * nothing here checks that a text or a link is given.
 */
package model;

/**
 * Something the game shares: a text and/or a link, and for sharePlatform the target platform
 * (e.g. "facebook").
 */
public class ShareContent {
    private final String platform;
    private final String text;
    private final String url;

    public ShareContent(String platform, String text, String url) {
        this.platform = platform;
        this.text = text;
        this.url = url;
    }

    public String getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
