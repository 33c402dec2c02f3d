/*
 * Adds ThinkingData to the base analytics channel. init starts ThinkingData with the app id and
 * server url from the core's settings, then copies its distinct id into the core's ThinkingData
 * holder. trackInternal lets the base class handle the event first, then queues a track call under
 * this channel's name.
 */
package app.thinking;

import android.content.Context;

import analytics.BaseAnalytics;
import analytics.EventTracker;
import app.config2.SdkConfig;
import app.sdk.VoidCallback;

import cn.thinkingdata.analytics.TDAnalytics;

import core.SdkCore;

import java.util.Map;

import org.json.JSONObject;

/**
 * The ThinkingData analytics channel: starts ThinkingData with the settings' app id and server url;
 * each event it queues is also sent to ThinkingData when the queue runs.
 */
public class ThinkingAnalytics extends BaseAnalytics {

    @Override
    public void init(Context ctx, String key) {
        super.init(ctx, key);
        SdkConfig config = SdkCore.getInstance().getSdkConfig();
        TDAnalytics.init(ctx, config.getThinkingAppId(), config.getThinkingServerUrl());
        // Read right after TDAnalytics.init, so the id stored in the core is the one ThinkingData
        // uses for this device.
        SdkCore.getInstance().getThinkingData().setDistinctId(TDAnalytics.getDistinctId());
    }

    @Override
    protected void trackInternal(final String eventName, final String eventValue, final Map params, final VoidCallback onResult) {
        super.trackInternal(eventName, eventValue, params, onResult);
        EventTracker.getInstance().addPendingTask(getName(), new Runnable() {
            @Override
            public void run() {
                // The params map is wrapped into a JSONObject only when the queued task runs, so
                // the map's contents at that moment are what is sent.
                TDAnalytics.track(eventName, new JSONObject(params));
            }
        });
    }
}
