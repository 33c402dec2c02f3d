/*
 * Starts AppActivity under Robolectric and checks its start and what follows. The SDK must track
 * the activity as the top activity and start the network monitor. The launch overlay must outlive
 * its delay until LOAD_COMPLETE arrives, and BACK and pausing must reach the game as script
 * events. Lifecycle, permission and activity-result calls must be forwarded to registered
 * plug-ins. A Recorder plug-in logs each call as a string, and the test checks only whether an
 * entry is present, not the order. launchOverlay finds the overlay by its white background, and
 * heard scans the scripts sent from Java to JS.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obreza.sdk.BaseThirdSDK;
import com.obreza.sdk.EventDispatcher;
import com.obreza.sdk.ThirdSDKMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdk.core.GameSdk;
import sdk.core.NetworkMonitor;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Records what AppActivity hands to the plug-ins. */
    public static class Recorder extends BaseThirdSDK {
        /**
         * Entries are added in the order the calls arrive; result and permission entries carry
         * their request code, such as "result5".
         */
        final List<String> calls = new ArrayList<>();
        @Override public void onActivityCreate(Activity a, Bundle b) { super.onActivityCreate(a, b); calls.add("create"); }
        @Override public void onActivityResume(Activity a) { super.onActivityResume(a); calls.add("resume"); }
        @Override public void onActivityPause(Activity a) { super.onActivityPause(a); calls.add("pause"); }
        @Override public void onActivityDestroy(Activity a) { super.onActivityDestroy(a); calls.add("destroy"); }
        /**
         * Unlike the other overrides, this one does not call super; it only records the call.
         */
        @Override public void onActivityResult(Activity a, int req, int res, Intent d) { calls.add("result" + req); }
        /**
         * Calls super first; the test expects the base class to report the outcome through the two
         * hooks below, which only record "granted" or "refused".
         */
        @Override public void onActivityRequestPermissionsResult(Activity a, int req, String[] p, int[] g) { super.onActivityRequestPermissionsResult(a, req, p, g); calls.add("permission" + req); }
        @Override protected void onRequestPermissionSuccess(Activity a, String[] p) { calls.add("granted"); }
        @Override protected void onRequestPermissionFailed(Activity a, String[] p) { calls.add("refused"); }
    }

    /**
     * Returns the first direct child of the content view whose background is a plain white
     * ColorDrawable, or null; any other white child would be taken for the launch page.
     */
    private static View launchOverlay(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == Color.WHITE) {
                return v;
            }
        }
        return null;
    }

    private static boolean heard(String event) {
        for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            // The name is wrapped in single quotes on both sides, so "ON_CLICK_BACK" does not
            // match a longer name that only starts with it.
            if (script.contains("'" + event + "'")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startForwardsTheLifecycleAndClosesTheLaunchPageAfterLoadComplete() {
        Recorder recorder = new Recorder();
        // Registered before the activity is built, so onActivityCreate already reaches the
        // recorder.
        ThirdSDKMgr.getInstance().addThirdSDK(true, recorder);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = game.get();
        shadowOf(Looper.getMainLooper()).idle();
        // SfSdkManager.setup -> attachApplication: activity tracking and, at the first idle, the network monitor
        assertSame(activity, GameSdk.getInstance().getTopActivity());
        assertTrue(NetworkMonitor.getInstance().isStarted());

        // GeneralSDK's launch page stays past its 2 s delay until the game says LOAD_COMPLETE
        assertNotNull(launchOverlay(activity));
        // Three seconds of looper time passes the 2 s delay; the overlay still being there shows
        // that the delay alone does not close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(launchOverlay(activity));
        EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
        // The extra second lets the removal posted after LOAD_COMPLETE run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, launchOverlay(activity));

        // BACK goes to the game as ON_CLICK_BACK and the activity does not handle it
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The event reaches the JS side through posted work, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(heard("ON_CLICK_BACK"));
        // A grant result of 0 is PERMISSION_GRANTED, yet the final assertions require
        // "permission7" and no "granted" entry at all.
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // An empty results array for request 1001 must produce "refused".
        activity.onRequestPermissionsResult(1001, new String[]{"android.permission.CAMERA"}, new int[0]); // interrupted
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 5);
        // The result for request 5 is delivered to the activity, which must forward it so that
        // "result5" is recorded.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(heard("ON_ENTER_BACK"));
        // stop comes before destroy so the activity passes through the full lifecycle to
        // onDestroy.
        game.stop().destroy();
        // The recorded list is used as the failure message, so a failing check shows every call
        // that arrived.
        assertTrue(recorder.calls.toString(), recorder.calls.contains("create"));
        assertTrue(recorder.calls.toString(), recorder.calls.contains("permission7"));
        assertTrue(recorder.calls.toString(), recorder.calls.contains("refused") && !recorder.calls.contains("granted"));
        assertTrue(recorder.calls.toString(), recorder.calls.contains("result5"));
        assertTrue(recorder.calls.toString(), recorder.calls.contains("pause"));
        assertTrue(recorder.calls.toString(), recorder.calls.contains("destroy"));
    }
}
