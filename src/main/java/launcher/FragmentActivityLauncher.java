/*
 * The same flow as ActivityLauncher, for a FragmentActivity. A tagged fragment with no view, in
 * the support fragment manager, starts the activity and forwards its result to the Activity's
 * holder before removing itself.
 */
package launcher;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import lifecycle.ActivityHolder;

/**
 * {@link ActivityLauncher} for a FragmentActivity, with a headless androidx fragment.
 */
public class FragmentActivityLauncher extends Fragment {
    private static final String TAG = "sf.launcher";

    public static void start(FragmentActivity activity, Intent intent, int requestCode) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The tag matches ActivityLauncher's, but each launcher lives in its own fragment manager,
        // so the two do not meet.
        FragmentActivityLauncher launcher = (FragmentActivityLauncher) manager.findFragmentByTag(TAG);
        if (launcher == null) {
            launcher = new FragmentActivityLauncher();
            // commitNow adds the fragment synchronously, so it is attached before
            // startActivityForResult runs.
            manager.beginTransaction().add(launcher, TAG).commitNow();
        }
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            ActivityHolder.of(getActivity()).getResultCallbacks().dispatch(requestCode, resultCode, data);
        }
        // Removed once done so it never stays among the host's pages.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
