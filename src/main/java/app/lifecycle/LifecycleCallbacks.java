/*
 * Tracks the current Activity through the application lifecycle callbacks. It holds the Activity
 * weakly, so tracking never keeps an Activity alive.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the Activity most recently created or resumed; subclasses add their own hooks.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts empty, so currentActivity returns null before any Activity is created.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    /**
     * The top Activity, or null when none is alive.
     */
    public Activity currentActivity() {
        // Also returns null once the tracked Activity has been garbage collected.
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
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

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed Activity is the tracked one, so destroying a background
        // Activity keeps the resumed one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
