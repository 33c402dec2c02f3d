/*
 * Drives the game activity with bridge events and checks what Android does in answer: share and
 * store intents are started, the back key and moves between foreground and background are reported
 * to the game, and the launch overlay leaves the content view. Which store URL scheme is used
 * depends on package manager state, so the store steps install a package partway through.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GeneralSDKTest extends BridgeCase {

    @Test
    public void shareAndStoreRequestsStartTheirIntents() throws Exception {
        send("LOAD_COMPLETE", "{}");
        ShadowActivity activity = shadowOf(game.get());
        ComponentName sharer = new ComponentName("some.app", "some.app.Share");
        // A plain-text ACTION_SEND handler must exist in Robolectric's package manager before
        // SHARE_CONTENT is sent, so the share intent has an activity to resolve to.
        shadowOf(game.get().getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.get().getPackageManager()).addIntentFilterForActivity(sharer, filter);
        send("SHARE_CONTENT", "{\"content\":\"Join me\"}");
        Intent share = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me", share.getStringExtra(Intent.EXTRA_TEXT));

        // With no store package installed, the update jump opens the store's web page.
        send("JUMP_TO_UPDATE", "{}");
        assertTrue(activity.getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        // Installing the store package switches the next store request to the market: scheme.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(game.get().getPackageManager()).installPackage(store);
        send("OPEN_STORE_OR_APP_URL", "{}");
        assertTrue(activity.getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void backKeyAndForegroundChangesReachTheGame() throws Exception {
        send("LOAD_COMPLETE", "{}");
        await("ON_ENTER_FRONT");
        assertTrue(game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // Down and up are both consumed, the game hears a null payload, and the activity does not
        // finish on back.
        assertEquals("null", await("ON_CLICK_BACK"));
        assertFalse(game.get().isFinishing());
        game.pause();
        await("ON_ENTER_BACK");
        // Two key events produced exactly one ON_CLICK_BACK, so only one of the pair is forwarded.
        assertEquals(1, org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.getEvaluated().stream()
                .filter(s -> s.contains("ON_CLICK_BACK")).count());
    }

    @Test
    public void launchOverlayClosesOnceTheTimerRanAndTheGameLoaded() {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // After 3000 ms of its timer the overlay still stays, because LOAD_COMPLETE has not
        // arrived; it goes 500 ms after the load, and removing it starts no other activity.
        idle(3000);
        assertEquals(1, content.getChildCount());
        send("LOAD_COMPLETE", "{}");
        idle(500);
        assertEquals(0, content.getChildCount());
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }
}
