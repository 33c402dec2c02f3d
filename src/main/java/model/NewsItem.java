/*
 * Immutable, read once from one notice entry. Missing keys read as "", never null, so callers need
 * not null-check the getters.
 */
package model;

import org.json.JSONObject;

/**
 * One window notice (/gift/sofishwindowNews). A non-object list entry gives an empty item.
 */
public class NewsItem {
    private final String title;
    private final String content;
    private final String url;

    public NewsItem(JSONObject json) {
        JSONObject j = json == null ? new JSONObject() : json;
        title = j.optString("title");
        content = j.optString("content");
        url = j.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
