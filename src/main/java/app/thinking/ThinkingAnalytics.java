package app.thinking;

import analytics.BaseAnalytics;
import analytics.EventTracker;
import app.sdk.VoidCallback;

import cn.thinkingdata.analytics.TDAnalytics;

import java.util.Map;

import org.json.JSONObject;

/**
 * The ThinkingData analytics channel: each event it queues is also sent to ThinkingData when the
 * queue runs.
 */
public class ThinkingAnalytics extends BaseAnalytics {

    @Override
    protected void trackInternal(final String eventName, final String eventValue, final Map params, final VoidCallback onResult) {
        super.trackInternal(eventName, eventValue, params, onResult);
        EventTracker.getInstance().addPendingTask(getName(), new Runnable() {
            @Override
            public void run() {
                TDAnalytics.track(eventName, new JSONObject(params));
            }
        });
    }
}
