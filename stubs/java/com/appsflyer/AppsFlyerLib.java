// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (not served here).
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Keeps the dev key it was started with and each logged event in memory; one id per install. */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener, Context context) {
        // The conversion listener is dropped, so no attribution callback ever arrives, unlike the
        // real library.
        devKey = key;
        return this;
    }

    /** Starts the session; there is nothing to send here. */
    public void start(Context context) {
    }

    /** Records {"eventName": eventName, "eventValues": eventValues}. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<>();
        event.put("eventName", eventName);
        event.put("eventValues", eventValues);
        events.add(event);
    }

    /** The install's id, made on first use and kept in the app's storage. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /** Test view: the dev key init was given. */
    public String getDevKey() {
        return devKey;
    }

    /** Test view: the events logged so far, oldest first. */
    public List<Map<String, Object>> getEvents() {
        // This returns the live list, not a copy; the real library has no such view.
        return events;
    }
}
