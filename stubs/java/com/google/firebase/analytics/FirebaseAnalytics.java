// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not served here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One instance per app; keeps each logged event in memory instead of sending it. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Bundle> events = Collections.synchronizedList(new ArrayList<Bundle>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Records {"name": name, "params": params}. */
    public void logEvent(String name, Bundle params) {
        // Keeps any name, even null or invalid ones; Firebase drops events whose names break its
        // naming rules.
        Bundle event = new Bundle();
        event.putString("name", name);
        event.putBundle("params", params);
        events.add(event);
    }

    /** Test view: the events logged so far, oldest first. */
    public static List<Bundle> getEvents() {
        return events;
    }
}
