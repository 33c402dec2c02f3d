/*
 * Base for tests of the game app's native bridge. Before each test an analytics recorder is put
 * first in EventTracker's channels, the stub server starts, and the AppActivity is created and set
 * up. Helpers send native events through EventDispatcher and read what the game heard from the
 * scripts Cocos2dxJavascriptJavaBridge evaluated. After each test the activity is torn down, and
 * the recorder and server are removed even if that teardown throws.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import analytics.BaseAnalytics;
import analytics.EventTracker;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * The game app against the server stand-in; helpers send what the game sends and wait for what it
 * hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeCase {
    /**
     * Must agree with the stub server's port 18080.
     */
    static final String API = "http://127.0.0.1:18080";

    /**
     * An analytics channel named ThinkingData that keeps "event properties" of what it tracks; first
     * in EventTracker's channels during a test, so named events reach it.
     */
    protected static final List<String> tracked = new ArrayList<>();
    /**
     * Records each tracked event as its name, a space and its parameter map's text.
     */
    private static final BaseAnalytics RECORDER = new BaseAnalytics() {
        @Override
        public void track(String eventName, Map params) {
            tracked.add(eventName + " " + params);
        }
    };

    protected StubServer server;
    protected ActivityController<AppActivity> game;

    @Before
    public void startGame() throws Exception {
        // Cleared first because the list is static and shared by all tests.
        tracked.clear();
        RECORDER.init(null, "ThinkingData");
        // The recorder goes in at index 0, ahead of the tracker's own channels.
        channels().add(0, RECORDER);
        // The server is started before the activity so that anything the activity sends at startup
        // reaches it.
        server = new StubServer(18080).start();
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stopGame() {
        try {
            game.pause().stop().destroy();
        } finally {
            channels().remove(RECORDER);
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> channels() {
        try {
            Field channels = EventTracker.class.getDeclaredField("channels");
            channels.setAccessible(true);
            return (List<Object>) channels.get(EventTracker.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper for 50 ms after dispatch so work the event posted gets to run.
     */
    static void send(String code, String json) {
        EventDispatcher.acceptNativeEvent(code, json);
        idle(50);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The message of the first event named so the game heard (the text null for none), or null. */
    static String heard(String name) {
        // The scripts have the form core.eventCenter.emit('name', 'message'); dropping the head
        // and the last two characters leaves the message, so emit('X', 'abc') gives "abc".
        String head = "core.eventCenter.emit('" + name + "', '";
        // Iterates while holding the list's monitor.
        synchronized (Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                if (script.startsWith(head)) {
                    return script.substring(head.length(), script.length() - 2);
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the game heard the event; returns its message. */
    static String await(String name) throws InterruptedException {
        // Each round idles the main looper 50 ms and sleeps 10 ms, giving background work time to
        // post its results. The wait fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        String msg;
        while ((msg = heard(name)) == null && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(10);
        }
        assertNotNull("game never heard " + name, msg);
        return msg;
    }

    /** LOAD_COMPLETE, then LOGIN as soon as init succeeds, as the game does; returns the login answer. */
    static String loadAndLogin() throws InterruptedException {
        send("LOAD_COMPLETE", "{}");
        await("ON_ACCOUNT_SDK_INIT_SUCCESS");
        // LOGIN is sent only after init succeeds, because the game is not expected to log in
        // before then.
        send("LOGIN", "{}");
        return await("ON_LOGIN_SUCCESS");
    }
}
