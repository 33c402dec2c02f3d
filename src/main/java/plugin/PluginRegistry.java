/*
 * Process-wide singleton that wires up the SDK's plugins. init stores the application and starts
 * the three analytics channels at once. loadPlugins fills the holder list, and startPlugins
 * initialises each holder and routes it by type to the payment manager or the event tracker.
 * loadPlugins must run before startPlugins: startPlugins runs only once and walks whatever list
 * exists at that moment.
 */
package plugin;

import android.app.Application;
import android.content.Context;

import analytics.AnalyticsListener;
import analytics.EventTracker;
import app.logger.Logger;
import app.payment.PaymentComponent;
import app.payment.PaymentManager;
import app.thinking.AppsFlyerAnalytics;
import app.thinking.FirebaseAnalytics;
import app.thinking.ThinkingAnalytics;
import sdk.googlepay.GooglePayComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the SDK's plugins and hands each to its manager: payment components to the
 * PaymentManager, analytics channels to the EventTracker.
 */
public class PluginRegistry {
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object without
     * locking.
     */
    private static final PluginRegistry INSTANCE = new PluginRegistry();

    private final PaymentManager paymentManager = new PaymentManager();
    private final List<PluginHolder> plugins = new ArrayList<>();
    private final ThinkingAnalytics thinking = new ThinkingAnalytics();
    private final AppsFlyerAnalytics appsFlyer = new AppsFlyerAnalytics();
    private final FirebaseAnalytics firebase = new FirebaseAnalytics();
    /**
     * Set by init; while it is still null, startPlugins falls back to the caller's application
     * context.
     */
    private Application application;
    /**
     * Latches on the first startPlugins call, even if every plugin then fails to start, so a
     * second call never retries.
     */
    private boolean started;

    public static PluginRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the analytics channels with the application, so that they hear init's own events.
     */
    public void init(Application app) {
        application = app;
        // Each channel is initialised before it is added, so EventTracker only ever holds started
        // channels; the string is the key each channel's init receives.
        thinking.init(app, "ThinkingData");
        EventTracker.getInstance().addChannel(thinking);
        appsFlyer.init(app, "AppsFlyer");
        EventTracker.getInstance().addChannel(appsFlyer);
        firebase.init(app, "Firebase");
        EventTracker.getInstance().addChannel(firebase);
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    /**
     * Creates the plugins once; an unavailable plugin is left out.
     */
    public synchronized void loadPlugins(Context context) {
        // A non-empty list means an earlier call already loaded. If googlepay was unavailable, the
        // list stays empty and a later call checks availability again.
        if (!plugins.isEmpty()) {
            return;
        }
        add("googlepay", new GooglePayComponent());
    }

    /**
     * Initializes each loaded plugin once and registers it with its manager.
     */
    public synchronized void startPlugins(Context context) {
        if (started) {
            return;
        }
        started = true;
        // Either branch yields an application context, so no plugin keeps a reference to an
        // Activity.
        Context ctx = application != null ? application : context.getApplicationContext();
        for (PluginHolder holder : plugins) {
            // A plugin whose init throws is logged and never registered; the loop goes on to the
            // remaining plugins.
            try {
                holder.getPlugin().init(ctx, holder.getKey());
                // The two checks are independent, so a plugin implementing both interfaces is
                // registered with both managers.
                if (holder.getPlugin() instanceof PaymentComponent) {
                    paymentManager.registerPlugin(holder);
                }
                if (holder.getPlugin() instanceof AnalyticsListener) {
                    EventTracker.getInstance().addChannel((AnalyticsListener) holder.getPlugin());
                }
            } catch (Exception e) {
                Logger.warn("SFSDK", "Start plugin " + holder.getKey() + " failed: " + e.getMessage());
            }
        }
    }

    private void add(String key, Plugin plugin) {
        if (plugin.isAvailable()) {
            plugins.add(new PluginHolder(key, plugin));
        }
    }
}
