/*
 * A single process-wide instance passes each SDK event to every registered AnalyticsListener,
 * calling the matching callback on each channel in the order the channels were added. Custom
 * events reach only channels that are BaseAnalytics, and each such channel gets its own HashMap
 * copy of the parameters. The resumed flag links markResumedLogin to the next trackLoginSuccess.
 * pendingTasks holds Runnables per key for channels to read back and run.
 */
package analytics;

import android.content.Context;

import app.logger.Logger;
import app.sdk.VoidCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import model.CancellationInfo;
import model.PayOrder;
import model.PayRecord;
import model.UserInfo;

/**
 * Hands every SDK event to the analytics channels registered with it, and holds the channels'
 * queued log tasks (keyed by channel name).
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    /**
     * Copy-on-write, so each dispatch loop walks a snapshot and a channel added meanwhile never
     * causes a ConcurrentModificationException; it just receives later events.
     */
    private final List<AnalyticsListener> channels = new CopyOnWriteArrayList<>();
    /**
     * One task list per key, created on the first addPendingTask for that key and never removed
     * here.
     */
    private final Map<String, List<Runnable>> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Only gates the Logger.info line in logEvent; channel dispatch runs whether or not it is set.
     */
    private boolean debug;
    /** Set by markResumedLogin: the next login success is a resumed session. */
    private boolean resumed;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void addChannel(AnalyticsListener channel) {
        // Duplicates are found by equals, so adding the same channel twice leaves one entry and no
        // event is delivered twice.
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
    }

    /**
     * Called each time the app config arrives: enables the channels.
     */
    public void initTracker(Context ctx) {
        // Only channels registered so far are enabled; a channel added later is enabled by the
        // next call, which comes when the config arrives again.
        for (AnalyticsListener c : channels) {
            c.setEnabled(true);
        }
    }

    public void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public void start() {
        for (AnalyticsListener c : channels) {
            c.onInitStart();
        }
    }

    public void trackInitSuccess() {
        for (AnalyticsListener c : channels) {
            c.onInitSuccess();
        }
    }

    /**
     * Runs the tasks each channel has queued.
     */
    public void flushPending() {
        // Each channel runs its own queue; this loop does not touch pendingTasks, which channels
        // reach through getPendingTasks.
        for (AnalyticsListener c : channels) {
            c.executeTasks();
        }
    }

    public void trackInitError(int code, String message) {
        for (AnalyticsListener c : channels) {
            c.onInitFailed(code, message);
        }
    }

    public void setUserId(String userId) {
        for (AnalyticsListener c : channels) {
            c.setUserId(userId);
        }
    }

    /**
     * Marks the coming login success as a resumed (recent or remembered) session.
     */
    public void markResumedLogin(UserInfo user) {
        // Only a flag is kept, and it stays set until the next trackLoginSuccess consumes it,
        // however many login failures come in between.
        resumed = true;
    }

    /**
     * The login success event for user.
     */
    public void trackLoginSuccess(UserInfo user) {
        // Read and cleared before dispatch, so only the first success after a mark counts as
        // resumed: mark, success, success gives true, then false.
        boolean resume = resumed;
        resumed = false;
        for (AnalyticsListener c : channels) {
            c.onLoginSuccess(user, resume);
        }
    }

    public void trackLoginStart(int type) {
        for (AnalyticsListener c : channels) {
            c.onLoginBegin(type);
        }
    }

    /**
     * A register attempt of the account type starts a login.
     */
    public void trackRegister(int type) {
        // Register has no channel callback of its own; channels see it as onLoginBegin with the
        // same type.
        trackLoginStart(type);
    }

    public void trackLoginError(int type, int code, String message) {
        for (AnalyticsListener c : channels) {
            c.onLoginFailed(type, code, message);
        }
    }

    /**
     * A sign-in provider's failure, with the provider's extra fields.
     */
    public void trackLoginError(int type, int code, String message, Map extra) {
        // Same name as the three-argument overload but a different channel callback,
        // onAuthorizationFailed, which also receives the raw extra map.
        for (AnalyticsListener c : channels) {
            c.onAuthorizationFailed(type, code, message, extra);
        }
    }

    public void trackLogout() {
        for (AnalyticsListener c : channels) {
            c.onLogout();
        }
    }

    /**
     * A token refresh event ("sdk_refresh_token" or "sdk_refresh_token_success").
     */
    public void trackEvent(String name, UserInfo user) {
        for (AnalyticsListener c : channels) {
            // Success events pass code 0 and a null message, which lets channels tell them apart
            // from trackFailure calls.
            c.onRefreshToken(name, user, 0, null);
        }
    }

    public void trackFailure(String name, UserInfo user, int code, String message) {
        for (AnalyticsListener c : channels) {
            c.onRefreshToken(name, user, code, message);
        }
    }

    /**
     * A purchase step event without a result code.
     */
    public void trackEvent(String name, PayRecord record) {
        // Integer.MIN_VALUE marks "no result code", so channels get onPurchase with that code and
        // a null message instead of a real result.
        trackFailure(name, record, Integer.MIN_VALUE, null);
    }

    public void trackFailure(String name, PayRecord record, int code, String message) {
        for (AnalyticsListener c : channels) {
            c.onPurchase(name, record, code, message);
        }
    }

    public void trackPayOrder(PayOrder order) {
        for (AnalyticsListener c : channels) {
            c.onPreRegistration(order);
        }
    }

    public void trackLinkStart(int type, UserInfo user) {
        for (AnalyticsListener c : channels) {
            c.onLinkBegin(type, user);
        }
    }

    public void trackLinkSuccess(int type, UserInfo user) {
        for (AnalyticsListener c : channels) {
            c.onLinkSuccess(type, user);
        }
    }

    public void trackLinkError(int type, int code, String message) {
        for (AnalyticsListener c : channels) {
            c.onLinkFailed(type, code, message);
        }
    }

    public void trackUnlinkStart(int type, UserInfo user) {
        for (AnalyticsListener c : channels) {
            c.onUnlinkBegin(type, user);
        }
    }

    public void trackUnlink(int type, UserInfo user) {
        for (AnalyticsListener c : channels) {
            c.onUnlinkSuccess(type, user);
        }
    }

    public void trackUnlinkError(int type, int code, String message) {
        for (AnalyticsListener c : channels) {
            c.onUnlinkFailed(type, code, message);
        }
    }

    public void trackCancellation(CancellationInfo info) {
        for (AnalyticsListener c : channels) {
            c.onDeletedAccount(info);
        }
    }

    public void trackCodeSent(String email, String action) {
        for (AnalyticsListener c : channels) {
            c.onEmailVerify(email, action);
        }
    }

    public void trackTutorial(String tutorialId, String description) {
        for (AnalyticsListener c : channels) {
            c.onTutorialCompletion(tutorialId, description);
        }
    }

    public void trackReview(float score, String text) {
        for (AnalyticsListener c : channels) {
            c.onGameReview(score, text);
        }
    }

    /**
     * A game-server domain fallback: the kind of error, its argument and the value handed out.
     */
    public void trackDomainFallback(String kind, String arg, String value) {
        for (AnalyticsListener c : channels) {
            c.onGameServerError(kind, arg, value);
        }
    }

    /**
     * A custom event for every channel. Each channel gets its own copy of params.
     */
    public void track(String event, Map params, VoidCallback callback) {
        for (AnalyticsListener c : channels) {
            if (c instanceof BaseAnalytics) {
                ((BaseAnalytics) c).track(event, params == null ? new HashMap() : new HashMap(params));
            }
        }
        // Success is reported even when no channel is a BaseAnalytics, or there are no channels at
        // all, unlike trackNamedEvent.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * A custom event for the one channel named platform ("ThinkingData", "Firebase", "AppsFlyer").
     */
    public void trackNamedEvent(String platform, String event, Map params, VoidCallback callback) {
        for (AnalyticsListener c : channels) {
            // Only the first channel whose name equals platform and which is a BaseAnalytics gets
            // the event. A null platform matches none, and a same-named channel of another kind is
            // skipped while the search continues.
            if (platform != null && platform.equals(c.getName()) && c instanceof BaseAnalytics) {
                ((BaseAnalytics) c).track(event, params == null ? new HashMap() : new HashMap(params));
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        }
        // Reached when nothing matched; for example, "Firebase" with only a ThinkingData channel
        // gives onFailed(-1, "No analytics channel Firebase").
        if (callback != null) {
            callback.onFailed(-1, "No analytics channel " + platform);
        }
    }

    /**
     * The tasks queued under key; the list is live, so a caller may remove the ones it ran.
     */
    public List getPendingTasks(String key) {
        // Null for a key that never had a task added, so callers must check before iterating.
        return pendingTasks.get(key);
    }

    public void addPendingTask(String key, Runnable task) {
        // Tasks keep insertion order within a key, and the copy-on-write list lets a caller remove
        // run tasks while iterating it.
        List<Runnable> list = pendingTasks.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            pendingTasks.put(key, list);
        }
        list.add(task);
    }

    /**
     * Writes one channel event to the SDK log.
     */
    public void logEvent(String eventName, String eventValue, Map params, VoidCallback callback) {
        // A null eventValue is left out of the line rather than printed as "null"; the callback is
        // told of success whether or not anything was logged.
        if (debug) {
            Logger.info("SFSDK", "Track event " + eventName + (eventValue == null ? "" : " " + eventValue) + ": " + params);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logError(String message) {
        // Always written at warn level under "SFSDK", whatever the debug setting.
        Logger.warn("SFSDK", message);
    }
}
