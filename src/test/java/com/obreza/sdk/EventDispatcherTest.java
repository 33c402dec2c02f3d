/*
 * Tests EventDispatcher both through the game and on its own. Through the game, events must be
 * held until LOAD_COMPLETE and then reach the game with their text escaped for a JavaScript
 * string. On a standalone dispatcher, handlers get the parsed JSON, and they can be removed by id
 * or by the function itself. Removing one handler and emitting another event from inside a handler
 * must not cut the current emit short. After the third-party plugins are cleared, their commands
 * must go unanswered.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import json.JsonValue;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

public class EventDispatcherTest extends BridgeCase {

    @Test
    public void eventsWaitForLoadCompleteThenReachTheGameEscaped() throws Exception {
        // Three seconds pass without LOAD_COMPLETE, yet nothing reaches the game.
        idle(3000);
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluated().isEmpty());
        send("LOAD_COMPLETE", "{}");
        // queued while loading: the init answer and the activity's resume
        await("ON_ACCOUNT_SDK_INIT_SUCCESS");
        // The resume event carries no message, which the game hears as "null".
        assertEquals("null", await("ON_ENTER_FRONT"));
        EventDispatcher.sendEventToNative("X", "{\"t\":\"it's\\\\\n\"}");
        // Each backslash is doubled, the single quote gets a backslash and the newline becomes
        // backslash-n, so the two backslashes sent arrive as four.
        assertEquals("{\"t\":\"it\\'s\\\\\\\\\\n\"}", await("X"));
    }

    @Test
    public void handlersGetParsedJsonAndAreRemovedByIdOrFunction() {
        EventDispatcher bus = new EventDispatcher();
        List<String> got = new ArrayList<>();
        // Records "a" followed by the "k" value, or "anull" when the payload did not parse; the ?:
        // only turns the add into an Integer result.
        Function<JsonValue, Integer> a = v -> got.add("a" + (v == null ? null : v.getString("k"))) ? 0 : 0;
        Long idB = bus.on("E", v -> got.add("b") ? 0 : 0);
        bus.on("E", a);
        bus.emit("E", "{\"k\":\"v\"}");
        bus.emit("E", "not json");
        // Handlers run in the order they were added, and text that is not JSON reaches them as
        // null.
        assertEquals(List.of("b", "av", "b", "anull"), got);

        got.clear();
        // Removal works both by the id that on returned and by the same function reference.
        bus.offById(idB);
        bus.off("E", a);
        bus.emit("E", "{}");
        assertTrue(got.isEmpty());

        // a handler that takes an earlier one off and emits another event: the rest of this emit still runs
        Long idC = bus.on("E", v -> 0);
        bus.on("E", v -> {
            bus.offById(idC);
            bus.emit("F");
            return 0;
        });
        bus.on("E", v -> got.add("d") ? 0 : 0);
        bus.emit("E");
        assertEquals(List.of("d"), got);
    }

    @Test
    public void removedPluginsNoLongerAnswer() throws Exception {
        send("LOAD_COMPLETE", "{}");
        await("ON_ACCOUNT_SDK_INIT_SUCCESS");
        // Removes the plugins; what the false argument controls is not shown here.
        ThirdSDKMgr.getInstance().clear(false);
        send("AUTHORIZE", "{}");
        send("JUMP_TO_UPDATE", "{}");
        send("PLAY_REWARD_AD", "{}");
        // A full second of idling gives any answer time to arrive before its absence is asserted.
        idle(1000);
        assertNull(heard("ON_AUTHORIZE_SUCCESS"));
        assertNull(heard("ON_REWARD_AD_NOT_READY"));
        // JUMP_TO_UPDATE must not start any activity either.
        assertNull(org.robolectric.Shadows.shadowOf(game.get()).getNextStartedActivity());
    }
}
