/*
 * Wraps one Activity without keeping it alive, and owns the list of result callbacks for it.
 * LifecycleManager creates it through of, and calls end when the Activity is destroyed or the
 * manager is released. end marks the holder as detached, tells every callback onEnd, and then
 * drops the Activity reference.
 */
package lifecycle;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import login.ui.FormFragmentHelper;

/**
 * One per Activity (see {@link LifecycleManager}): holds it weakly, starts activities for result
 * and hands the results to its callbacks.
 */
public class ActivityHolder {
    /**
     * Weak so that the holder, stored as a WeakHashMap value in LifecycleManager, does not keep
     * its own key alive.
     */
    private final WeakReference<Activity> activityRef;
    private final ResultCallbacks resultCallbacks = new ResultCallbacks();
    private boolean ended;

    ActivityHolder(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static ActivityHolder of(Activity activity) {
        return LifecycleManager.getInstance().getHolder(activity);
    }

    public Activity getActivity() {
        // Null once the Activity has been collected or end has run.
        return activityRef.get();
    }

    /**
     * True while the Activity is alive and not yet ended.
     */
    public boolean isAttached() {
        Activity activity = activityRef.get();
        return !ended && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public ResultCallbacks getResultCallbacks() {
        return resultCallbacks;
    }

    /**
     * The result comes back through {@link ResultCallbacks#dispatch}.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        FormFragmentHelper.startActivityCompat(getActivity(), intent, requestCode);
    }

    void end() {
        ended = true;
        // Callbacks run before the reference is cleared, so onEnd can still reach the Activity
        // through getActivity while isAttached already returns false.
        resultCallbacks.end();
        activityRef.clear();
    }

    public static class ResultCallbacks {
        private final List<ActivityResultCallback> callbacks = new ArrayList<>();

        public synchronized void addCallback(ActivityResultCallback callback) {
            // A callback already in the list is not added twice, so it is told at most once per
            // result.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        public synchronized void removeCallback(ActivityResultCallback callback) {
            callbacks.remove(callback);
        }

        public void dispatch(int requestCode, int resultCode, Intent data) {
            // Iterates over a copy, so a callback may add or remove callbacks while it is being
            // told without breaking the loop.
            for (ActivityResultCallback callback : snapshot()) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }

        void end() {
            List<ActivityResultCallback> list = snapshot();
            synchronized (this) {
                callbacks.clear();
            }
            for (ActivityResultCallback callback : list) {
                callback.onEnd();
            }
        }

        private synchronized List<ActivityResultCallback> snapshot() {
            return new ArrayList<>(callbacks);
        }
    }
}
