/*
 * Adds Firebase Analytics to the base analytics channel. Each event is handed to the base class
 * first, then queued under this channel's name. When EventTracker runs the queue, the event is
 * turned into a Bundle and logged.
 */
package app.thinking;

import android.os.Bundle;

import analytics.BaseAnalytics;
import analytics.EventTracker;
import app.sdk.VoidCallback;

import java.util.Map;

/**
 * The Firebase analytics channel: each event it queues is also sent to Firebase Analytics when the
 * queue runs, its fields as text.
 */
public class FirebaseAnalytics extends BaseAnalytics {

    @Override
    protected void trackInternal(final String eventName, final String eventValue, final Map params, final VoidCallback onResult) {
        super.trackInternal(eventName, eventValue, params, onResult);
        EventTracker.getInstance().addPendingTask(getName(), new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // Null values are skipped rather than sent as the text "null". Other values and
                // all keys go through String.valueOf, so the number 3 arrives as the string "3".
                for (Object key : params.keySet()) {
                    if (params.get(key) != null) {
                        bundle.putString(String.valueOf(key), String.valueOf(params.get(key)));
                    }
                }
                // The Firebase class is written out in full because this class has the same simple
                // name.
                com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            }
        });
    }
}
