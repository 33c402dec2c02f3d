/*
 * Resets, through reflection on private fields, each piece of process-wide state the SDK keeps,
 * and only then lets the real application start.
 */
package org.cocos2dx.javascript;

import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import com.obreza.sdk.EventDispatcher;
import com.obreza.sdk.ThirdSDKMgr;
import com.obreza.sdk.notification.AlarmDatabase;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.util.ReflectionHelpers;

import app.floatmenu.FloatMenu;
import app.ui.ClickGuard;
import core.SdkCore;
import sdk.core.GameSdk;
import sdk.core.NetworkMonitor;

/**
 * The app's Application in every Robolectric test (Robolectric picks it by its name). Robolectric
 * makes a new Application for each test but keeps the static singletons of the run, so this first
 * gives them the state a new process starts with: no plug-ins, a new event bus, an SDK not yet
 * initialised, without a user or float menu, no click seen, an alarm store for the new data folder.
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        // Field names are given as strings, so renaming any of these fields breaks this reset when
        // the tests run, not when they compile.
        setStaticField(ThirdSDKMgr.class, "instance", null);
        setStaticField(EventDispatcher.class, "instance", null);
        setStaticField(AlarmDatabase.class, "instance", null);
        setStaticField(ClickGuard.class, "lastId", 0);
        setStaticField(ClickGuard.class, "lastTime", 0L);
        // The GameSdk instance itself is kept and only its fields are reset, so code that already
        // holds it sees the same object.
        GameSdk sdk = GameSdk.getInstance();
        for (String flag : new String[]{"initialized", "initializing", "loginPending", "loginInProgress", "initLogSent", "configLoaded", "configRequesting"}) {
            setField(sdk, flag, false);
        }
        setField(sdk, "currentUser", null);
        setField(sdk, "lastMemoryCheckTime", 0L);
        // The float menu is detached, not replaced; the same instance serves the next test.
        ReflectionHelpers.<FloatMenu>getField(sdk, "floatMenu").detach();
        ReflectionHelpers.<Map<?, ?>>getField(sdk, "linkedAccounts").clear();
        setField(NetworkMonitor.getInstance(), "started", false);
        SdkCore.getInstance().setAppConfig(null);
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        // The superclass starts last, so the application comes up on the reset state.
        super.onCreate();
    }
}
