/*
 * Adds a tagged fragment with no view to the Activity once and starts the activity for result
 * through it. When the result comes back, it forwards the result to the Activity's holder and
 * removes the fragment.
 */
package launcher;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import lifecycle.ActivityHolder;

/**
 * Starts an activity for result from a plain Activity through a headless framework fragment, so
 * the result reaches the Activity's {@link ActivityHolder} without the Activity forwarding it.
 */
public class ActivityLauncher extends Fragment {
    private static final String TAG = "sf.launcher";

    public static void start(Activity activity, Intent intent, int requestCode) {
        FragmentManager manager = activity.getFragmentManager();
        ActivityLauncher launcher = (ActivityLauncher) manager.findFragmentByTag(TAG);
        if (launcher == null) {
            launcher = new ActivityLauncher();
            // commitAllowingStateLoss lets this work after the Activity has saved its state, and
            // executePendingTransactions attaches the fragment at once, since a fragment that is
            // not attached cannot start an activity.
            manager.beginTransaction().add(launcher, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getActivity is null once the fragment is detached, and then the result is dropped.
        if (getActivity() != null) {
            ActivityHolder.of(getActivity()).getResultCallbacks().dispatch(requestCode, resultCode, data);
        }
        // Removed once done so it never stays among the host's pages.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
