/*
 * Base for tests that need a running game. Before each test it starts the server on port 18080,
 * builds AppActivity, sends LOAD_COMPLETE, and waits for both the init success event and the app
 * config. Both waits are needed because init success alone does not mean the config is loaded. The
 * static helpers poll by moving the main looper clock forward in 50 ms steps, under a 10 s
 * wall-clock limit. awaitEvent consumes the received scripts, so events must be awaited in the
 * order the test expects them.
 */
package sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.obreza.sdk.EventDispatcher;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config2.AppConfig;
import core.SdkCore;
import server.StubServer;

/**
 * The game started against the server stand-in and the SDK initialised (LOAD_COMPLETE), as the
 * account tests begin; helpers wait for what the game hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    protected StubServer server;
    protected AppActivity game;

    @Before
    public void startGame() throws Exception {
        server = new StubServer(18080).start();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
        awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS");
        awaitConfig();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; a condition that already holds returns at once without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("not in time", System.currentTimeMillis() < end);
            // Each pass moves the looper clock forward 50 ms, which fires delayed posts, then
            // sleeps 5 ms so other threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Init succeeds on the init log; logins need the app config, asked for at the same time. */
    public static void awaitConfig() throws InterruptedException {
        await(() -> SdkCore.getInstance().getAppConfig() != null);
    }

    /** The first Java->JS script naming the event, once it arrives. */
    public static String awaitEvent(String name) throws InterruptedException {
        String[] found = new String[1];
        long end = System.currentTimeMillis() + 10000;
        await(() -> {
            // This limit is 100 ms earlier than the one in await, so a missing event fails with
            // this message, which lists the received scripts, rather than with "not in time".
            assertTrue("no " + name + " in " + Cocos2dxJavascriptJavaBridge.getEvaluated(), System.currentTimeMillis() < end - 100);
            synchronized (Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                    // This is a prefix match: "ON_ACCOUNT_SDK_INIT_" would match both a success
                    // and a failure event.
                    if (script.contains("'" + name)) {
                        found[0] = script;
                        return true;
                    }
                }
            }
            return false;
        });
        // Clears the whole list, including any events that arrived after the one found; a later
        // awaitEvent for one of them will not see it.
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        return found[0];
    }

    /** Changes one setting of the loaded app config, e.g. ("loginMode", 0) turns silent login off. */
    public static void setConfig(String key, Object value) throws Exception {
        SdkCore core = SdkCore.getInstance();
        // Needs a loaded config, which startGame ensures through awaitConfig.
        core.setAppConfig(new AppConfig(core.getAppConfig().toJson().put(key, value)));
    }

    /** Starts the screen the activity asked for, as the system would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call returns the activity
        // started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or when the started component is a different class.
        assertTrue("no " + type.getSimpleName() + " started", next != null && type.getName().equals(next.getComponent().getClassName()));
        // The activity is built from the captured intent, so it receives the same data and extras
        // the caller put in.
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
