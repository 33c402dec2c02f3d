/*
 * Maps each Activity to its ActivityHolder in a WeakHashMap and creates holders on first request.
 * The first getHolder while enabled registers this object with the Application; after that,
 * onActivityDestroyed ends that Activity's holder. While disabled, holders are still created, but
 * nothing ends them until release runs.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one {@link ActivityHolder} per Activity. While enabled it also listens to the Application
 * and ends a holder when its Activity is destroyed.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleManager INSTANCE = new LifecycleManager();

    /**
     * Weak keys let a collected Activity drop out even when no destroy callback arrived.
     */
    private final Map<Activity, ActivityHolder> holders = new WeakHashMap<>();
    private Application application;
    private boolean enabled;

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setEnabled(boolean enabled) {
        // Enabling only sets the flag; registering waits for the next getHolder, which is where an
        // Application first becomes available.
        if (enabled) {
            this.enabled = true;
        } else {
            release();
        }
    }

    synchronized ActivityHolder getHolder(Activity activity) {
        if (enabled && application == null) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        ActivityHolder holder = holders.get(activity);
        if (holder == null) {
            holder = new ActivityHolder(activity);
            holders.put(activity, holder);
        }
        return holder;
    }

    /**
     * Disables, ends every holder and stops listening to the Application.
     */
    public synchronized void release() {
        enabled = false;
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
        // Copied first, since ending a holder runs callback code while the map is being walked.
        for (ActivityHolder holder : new ArrayList<>(holders.values())) {
            holder.end();
        }
        holders.clear();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityHolder holder;
        synchronized (this) {
            // Removed under the lock, but ended outside it, so the callbacks' onEnd never runs
            // while the manager is locked.
            holder = holders.remove(activity);
        }
        if (holder != null) {
            holder.end();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
