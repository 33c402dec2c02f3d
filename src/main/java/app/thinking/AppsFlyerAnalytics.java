/*
 * Adds AppsFlyer to the base analytics channel. init must run before any event: it starts
 * AppsFlyer, then records the install id both in the core's AppsFlyer data and in PrefsStore.
 * trackInternal first lets the base class handle the event, then queues a send to AppsFlyer under
 * this channel's name. The send happens only when EventTracker runs that queue.
 */
package app.thinking;

import android.content.Context;

import analytics.BaseAnalytics;
import analytics.EventTracker;
import app.sdk.VoidCallback;
import app.util.PrefsStore;

import com.appsflyer.AppsFlyerLib;

import core.SdkCore;

import java.util.Map;

/**
 * The AppsFlyer analytics channel: starts AppsFlyer with the settings' dev key and hands its
 * install id to getAppsFlyerData; each event it queues is also sent to AppsFlyer when the queue runs.
 */
public class AppsFlyerAnalytics extends BaseAnalytics {

    @Override
    public void init(Context ctx, String key) {
        super.init(ctx, key);
        // The dev key comes from the core's SDK settings, so SdkCore must already hold its config
        // when this channel is initialised.
        AppsFlyerLib.getInstance().init(SdkCore.getInstance().getSdkConfig().getAppsflyerDevKey(), null, ctx);
        AppsFlyerLib.getInstance().start(ctx);
        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
        SdkCore.getInstance().getAppsFlyerData().setAppsFlyerId(id);
        // Stored under sf.appsflyer.data so the id can be read back through PrefsStore.getString
        // without asking AppsFlyer again.
        PrefsStore.putString("sf.appsflyer.data", id);
    }

    @Override
    protected void trackInternal(final String eventName, final String eventValue, final Map params, final VoidCallback onResult) {
        super.trackInternal(eventName, eventValue, params, onResult);
        EventTracker.getInstance().addPendingTask(getName(), new Runnable() {
            @Override
            public void run() {
                // Uses the inherited context field and the captured params map, which is read only
                // when the queued task runs. eventValue and onResult reach only the base class.
                AppsFlyerLib.getInstance().logEvent(context, eventName, params);
            }
        });
    }
}
