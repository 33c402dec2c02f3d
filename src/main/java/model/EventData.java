/*
 * Immutable holder. The data map is kept as passed, not copied, so later changes by the caller
 * show through getData.
 */
package model;

import java.util.Map;

/**
 * A push message handed to the SDK: its title, body and data pairs.
 */
public class EventData {
    private final String title;
    private final String body;
    private final Map<String, String> data;

    public EventData(String title, String body, Map<String, String> data) {
        this.title = title;
        this.body = body;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getData() {
        return data;
    }
}
