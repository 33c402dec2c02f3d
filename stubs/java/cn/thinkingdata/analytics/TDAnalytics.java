// Stand-in for ThinkingData's cn.thinkingdata.analytics.TDAnalytics (not served here).
package cn.thinkingdata.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the events, user and super properties in memory, with the library's set/setOnce rules;
 * tracks nothing before init.
 */
public class TDAnalytics {
    private static String appId;
    private static String serverUrl;
    private static String distinctId;
    private static final JSONObject userProperties = new JSONObject();
    private static final JSONObject superProperties = new JSONObject();
    private static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Starts the library for the project; the visitor gets a random distinct id once. */
    public static synchronized void init(Context context, String appId, String serverUrl) {
        TDAnalytics.appId = appId;
        TDAnalytics.serverUrl = serverUrl;
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
        }
    }

    public static String getDistinctId() {
        return distinctId;
    }

    /** Test view: the settings init was given. */
    public static String getAppId() {
        return appId;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /** Records one event: {"#event_name": eventName, "properties": super properties + properties}. */
    public static void track(String eventName, JSONObject properties) {
        if (distinctId == null) { // not started
            return;
        }
        JSONObject all = new JSONObject();
        merge(all, superProperties, true);
        merge(all, properties, true);
        try {
            // Events stay in this list and reach no server, whereas the library sends them to the
            // serverUrl given to init.
            events.add(new JSONObject().put("#event_name", eventName).put("properties", all));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test view: the events tracked so far, oldest first. */
    public static List<JSONObject> getEvents() {
        return events;
    }

    /** Sets the properties, overwriting earlier values. */
    public static void userSet(JSONObject properties) {
        merge(userProperties, properties, true);
    }

    /** Sets only the properties not set yet. */
    public static void userSetOnce(JSONObject properties) {
        merge(userProperties, properties, false);
    }

    /** Properties sent with every later event; later values overwrite. */
    public static void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties, true);
    }

    /** Removes the named user properties. */
    public static synchronized void userUnset(String... names) {
        for (String name : names) {
            userProperties.remove(name);
        }
    }

    /** Deletes the user and all its properties. */
    public static synchronized void userDelete() {
        // Clears the properties only in memory, whereas the library sends a user-delete record to
        // its server.
        for (Iterator<String> keys = userProperties.keys(); keys.hasNext(); ) {
            keys.next();
            keys.remove();
        }
    }

    /** Test view: the user properties set so far. */
    public static JSONObject getUserProperties() {
        return userProperties;
    }

    public static JSONObject getSuperProperties() {
        return superProperties;
    }

    private static synchronized void merge(JSONObject target, JSONObject properties, boolean overwrite) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (overwrite || !target.has(key)) {
                    target.put(key, properties.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
