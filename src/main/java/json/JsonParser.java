/*
 * Converts JSON object text into a JsonValue tree, and Java objects back into JSON text. parse
 * walks each key through convert, which turns nested objects into JsonValue, arrays into
 * ArrayList, and JSON null into a Java null, and keeps other values as they are.
 */
package json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON text and JsonValue / plain Java maps and lists, on org.json.
 */
public class JsonParser {

    /**
     * Parses a JSON object text. Throws IllegalArgumentException when the text is not a JSON
     * object.
     */
    public static JsonValue parse(String text) {
        try {
            return toValue(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Writes a Map, Collection, array or plain value as JSON text.
     */
    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        // A Map, Collection or array gives object or array text; a String or number gives its
        // toString; and a value that wrap cannot handle gives "null".
        return wrapped == null ? "null" : wrapped.toString();
    }

    private static JsonValue toValue(JSONObject object) {
        JsonValue value = new JsonValue();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            value.put(key, convert(object.opt(key)));
        }
        return value;
    }

    private static Serializable convert(Object item) {
        if (item instanceof JSONObject) {
            return toValue((JSONObject) item);
        }
        if (item instanceof JSONArray) {
            JSONArray array = (JSONArray) item;
            ArrayList<Serializable> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        if (item == null || item == JSONObject.NULL) {
            return null;
        }
        // Integer, Long, Double, String and Boolean are kept as they are; anything that is not
        // Serializable is stored as its toString.
        return item instanceof Serializable ? (Serializable) item : item.toString();
    }
}
