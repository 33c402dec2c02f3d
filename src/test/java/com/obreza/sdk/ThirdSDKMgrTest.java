/*
 * Checks the plug-in manager with two recording plug-ins. Registration by class builds one
 * instance per class, and lifecycle calls visit plug-ins in registration order. Key dispatch stops
 * at the first plug-in that returns false, and a privacy checker holds back activity creation
 * until its callback runs.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdSDKMgrTest {
    /**
     * Shared by every plug-in instance the manager builds, and cleared along with the manager
     * before each test.
     */
    static final List<String> calls = new ArrayList<>();

    public static class First extends BaseThirdSDK {
        @Override public void onSDKAdd(boolean debug) { super.onSDKAdd(debug); calls.add("add1"); }
        @Override public void onActivityCreate(Activity a, Bundle b) { super.onActivityCreate(a, b); calls.add("create1"); }
        @Override public void onActivityResume(Activity a) { super.onActivityResume(a); calls.add("resume1"); }
        /**
         * First returns false and Second returns true, so a stop after First shows up as key2
         * missing.
         */
        @Override public boolean onActivityDispatchKeyEvent(Activity a, KeyEvent e) { calls.add("key1"); return false; }
    }

    public static class Second extends BaseThirdSDK {
        @Override public void onSDKAdd(boolean debug) { super.onSDKAdd(debug); calls.add("add2"); }
        @Override public void onActivityCreate(Activity a, Bundle b) { super.onActivityCreate(a, b); calls.add("create2"); }
        @Override public void onActivityResume(Activity a) { super.onActivityResume(a); calls.add("resume2"); }
        @Override public boolean onActivityDispatchKeyEvent(Activity a, KeyEvent e) { calls.add("key2"); return true; }
    }

    @Before
    public void reset() {
        // The manager is a singleton, so plug-ins from earlier tests are removed before each test.
        ThirdSDKMgr.getInstance().clear(true);
        calls.clear();
    }

    @Test
    public void registeredPluginsAreCreatedOnceAndGetTheLifecycleInOrder() {
        ThirdSDKMgr mgr = ThirdSDKMgr.getInstance();
        // First is listed twice, but add1 appears only once.
        mgr.register(new Class<?>[]{First.class, Second.class, First.class});
        // The adds come before any activity call, so they come from init.
        mgr.init(true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        mgr.onActivityCreate(activity, null);
        mgr.onActivityResume(activity);

        assertEquals(List.of("add1", "add2", "create1", "create2", "resume1", "resume2"), calls);
        assertNotNull(mgr.getThirdSDK(Second.class));
        // the first plug-in that refuses a key event stops the rest
        assertFalse(mgr.onActivityDispatchKeyEvent(activity, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(calls.contains("key2"));
    }

    @Test
    public void privacyCheckerDefersActivityCreateUntilItFinishes() {
        ThirdSDKMgr mgr = ThirdSDKMgr.getInstance();
        mgr.addThirdSDK(false, new First());
        Runnable[] pending = new Runnable[1];
        // The checker only stores the finish callback, and plug-ins get onActivityCreate when that
        // callback runs.
        mgr.registerSDKPrivacyChecker((activity, onFinished) -> pending[0] = onFinished);
        mgr.onActivityCreate(Robolectric.buildActivity(Activity.class).get(), null);
        assertFalse(calls.contains("create1"));
        pending[0].run();
        assertTrue(calls.contains("create1"));
    }
}
