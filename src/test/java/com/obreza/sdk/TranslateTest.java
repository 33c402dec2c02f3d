/*
 * Drives the game's TRANSLATE and QUERY_TEXT_LANGUAGE events through EventDispatcher in a
 * Robolectric activity and checks the Base64-encoded answers the game hears. Each test starts a
 * StubServer and AppActivity, waits for Recovery's domain config, fires LOAD_COMPLETE, and
 * registers listeners on both answer events that append to one shared queue. Teardown removes
 * those listeners by id, then stops the activity and the server. send fires one event and next
 * polls the queue while idling the main looper, so answers must be consumed in the order they
 * arrive.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import json.JsonValue;

import app.api.ServerCase;
import app.domain.Recovery;
import app.util.PrefsStore;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The game's TRANSLATE and QUERY_TEXT_LANGUAGE events, against the ML Kit and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    private StubServer server;
    private ActivityController<AppActivity> game;
    /**
     * Answers from both answer events in arrival order; next takes them from the front, so an
     * answer a test leaves unread would be handed to its following send.
     */
    private final List<JsonValue> heard = new ArrayList<>();
    /**
     * Ids returned by on(), kept so stop can unregister; without offById the listeners would stay
     * on the dispatcher from getInstance and keep adding to this list.
     */
    private final List<Long> listeners = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = new StubServer(18080).start();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // Blocks until Recovery's domain config callback counts the latch down, so every event
        // below is sent with that config already answered.
        CountDownLatch domains = new CountDownLatch(1);
        Recovery.requestDomainConfig(config -> domains.countDown());
        ServerCase.await(domains);
        EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
        for (String event : new String[]{"ON_TRANSLATE_RESULT", "ON_QUERY_TEXT_LANGUAGE"}) {
            // Each listener queues the value and returns 0; both events feed the same queue, so
            // tests tell the answers apart only by order.
            listeners.add(EventDispatcher.getInstance().on(event, v -> { heard.add(v); return 0; }));
        }
    }

    @After
    public void stop() {
        for (Long id : listeners) {
            EventDispatcher.getInstance().offById(id);
        }
        game.pause().stop().destroy();
        server.stop();
    }

    /**
     * Texts travel as Base64 of their UTF-8 bytes with NO_WRAP, so no line break lands inside the
     * JSON string.
     */
    static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses b64 on one field of an answer; text, result and message are read this way, while
     * languageCode is read raw.
     */
    static String text(JsonValue v, String key) {
        return new String(Base64.decode(v.getString(key), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** Sends one game event and runs the main looper until the next answer. */
    private JsonValue send(String event, String json) throws InterruptedException {
        EventDispatcher.acceptNativeEvent(event, json);
        return next();
    }

    private JsonValue next() throws InterruptedException {
        // Allows 10 seconds of wall time; each round idles the main looper by 50 ms of looper
        // time, then sleeps 10 ms so work on other threads can post back.
        long end = System.currentTimeMillis() + 10000;
        while (heard.isEmpty()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Removing index 0 keeps the queue first in, first out.
        return heard.remove(0);
    }

    private JsonValue translate(String text, String dstLanguage) throws InterruptedException {
        // A null dstLanguage leaves the key out, so the device locale is used; an empty one sends
        // an empty string, which is refused, and the tests rely on the two differing.
        return send("TRANSLATE", "{\"text\":\"" + b64(text) + "\""
                + (dstLanguage == null ? "" : ",\"dstLanguage\":\"" + dstLanguage + "\"") + "}");
    }

    @Test
    public void translatesToALanguageAndToTheDeviceLocale() throws Exception {
        // The models are not there yet: their download starts and the server answers meanwhile.
        JsonValue answer = translate("Привет", "de");
        // The answer echoes the source text next to the result.
        assertEquals("Привет", text(answer, "text"));
        assertEquals("[server de] Привет", text(answer, "result"));
        // Downloaded now, so the on-device translator answers and the pair becomes the most recent.
        assertEquals("[de] Привет", text(translate("Привет", "de"), "result"));
        // The stored model list ends with the pair just used, source first, then target.
        assertTrue(PrefsStore.getString("sf_translation_models", "").endsWith("ru,de"));
        // Without a target the device's locale (en-US here) is used.
        assertEquals("[server en-US] Γειά σου", text(translate("Γειά σου", null), "result"));
    }

    @Test
    public void detectsTheLanguageOfAText() throws Exception {
        JsonValue answer = send("QUERY_TEXT_LANGUAGE", "{\"text\":\"" + b64("こんにちは") + "\"}");
        // The text comes back still encoded, while the language code is plain.
        assertEquals(b64("こんにちは"), answer.getString("text"));
        assertEquals("ja", answer.getString("languageCode"));
        // No letters: the ranked candidates give "und" too, so no language.
        answer = send("QUERY_TEXT_LANGUAGE", "{\"text\":\"" + b64("123") + "\"}");
        assertNull(answer.get("languageCode"));
    }

    @Test
    public void emptyInputIsRefusedAndLocalFailuresGoToTheServer() throws Exception {
        // Both refusals come back in the message field, Base64 like the other text fields.
        assertEquals("The text must not be empty or null.", text(translate("", "fr"), "message"));
        assertEquals("The targetLanguage must not be empty or null.", text(translate("Hola", ""), "message"));
        // A language that can't be identified, and a region target the device refuses.
        assertEquals("[server fr] 123", text(translate("123", "fr"), "result"));
        assertEquals("[server zh-TW] Привет", text(translate("Привет", "zh-TW"), "result"));
        // A model download that failed is tried again by the next request.
        com.google.mlkit.common.model.RemoteModelManager.failNextDownload = new java.io.IOException("offline");
        assertEquals("[server it] Привет", text(translate("Привет", "it"), "result"));
        // The second request still gets the server's answer and only the third finds the model on
        // the device, the same pattern as the first download in the first test.
        assertEquals("[server it] Привет", text(translate("Привет", "it"), "result"));
        assertEquals("[it] Привет", text(translate("Привет", "it"), "result"));
        // The server's failure reason reaches the game.
        server.stop();
        // With the server stopped the request fails; only the fixed prefix is checked, since the
        // rest carries the failure reason.
        assertTrue(text(translate("Привет", "xx"), "message").startsWith("Request failed"));
    }
}
