/*
 * A HashMap from keys to parsed JSON values, with typed getters that coerce values instead of
 * throwing.
 */
package json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A parsed JSON object: keys to String, Number, Boolean, nested JsonValue or ArrayList values.
 * A missing key reads as null, 0 or false.
 */
public class JsonValue extends HashMap<String, Serializable> {

    public String getString(String key) {
        Object value = get(key);
        // Numbers and nested values come back as their String.valueOf text.
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        // Narrows the long, so a value beyond int range wraps: 4294967297 becomes 1.
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Strings are parsed as decimals and truncated, so "12.9" gives 12; text that is not a
            // number gives 0.
            return value == null ? 0 : (long) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the text "true", in any case, counts as true; "1" gives false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * The nested object under key, or null when the value is not an object.
     */
    @SuppressWarnings("unchecked")
    public <V> Map<String, V> getMap(String key) {
        Object value = get(key);
        return value instanceof Map ? (Map<String, V>) value : null;
    }

    /**
     * This object as JSON text.
     */
    public String toJsonString() {
        return JsonParser.toJson(this);
    }
}
