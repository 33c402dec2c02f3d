/*
 * Runs the game's start for inspection rather than checking it. The test starts the server, builds
 * AppActivity, sends LOAD_COMPLETE and then LOGIN as the game would, waits for the matching events
 * and prints every script the game received. It asserts nothing, and the results of awaitEvent are
 * ignored, so a missing event shows only in the printed list.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.obreza.sdk.EventDispatcher;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * The README's start: launches the game's AppActivity against the server stand-in, sends what the
 * game sends at start (LOAD_COMPLETE, then LOGIN) and prints the Java->JS events the game receives.
 * Run: mvn -B -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** Runs the main looper until the game has heard an event whose name starts so, or the time is up. */
    public static boolean awaitEvent(String name, long timeoutMs) throws InterruptedException {
        // The limit is wall-clock time; each pass moves the looper clock forward 50 ms and sleeps
        // 10 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The scan holds the list's lock, so a writer that takes the same lock cannot change
            // the list during the scan.
            synchronized (Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                    // There is no closing quote, so this is a prefix match: "ON_LOGIN_" matches
                    // any event whose name starts that way.
                    if (script.contains("'" + name)) {
                        return true;
                    }
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        // Sends Android log output to standard output, where it appears next to the printed
        // events.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer server = new StubServer(18080);
        server.start();
        try {
            ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
            EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
            awaitEvent("ON_ACCOUNT_SDK_INIT_", 10000);
            EventDispatcher.acceptNativeEvent("LOGIN", "{}");
            awaitEvent("ON_LOGIN_", 10000);
            System.out.println("== Java->JS events the game received:");
            for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                System.out.println(script);
            }
            // The activity goes through its whole lifecycle, and the finally block stops the
            // server even when the run throws, which frees port 18080.
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
