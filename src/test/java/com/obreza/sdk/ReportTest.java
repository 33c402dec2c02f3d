/*
 * Starts the game against a local server on port 18080, then loads and logs in before each test.
 * Each test sends role reports and analytics events through EventDispatcher and reads what reached
 * the server and the ThinkingData, Firebase and AppsFlyer libraries' recordings. Every wait goes
 * through until, which advances the main looper's clock while the real clock bounds the wait, so
 * work done on other threads can land. The recordings are shared lists read under their own lock,
 * and a new server is started per test, so teardown must release the port.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sdk.SdkFacade;
import app.sdk.VoidCallback;
import cn.thinkingdata.analytics.TDAnalytics;
import core.SdkCore;
import model.GameSubmitData;
import sdk.core.GameSdk;
import server.StubServer;

/**
 * The game's role reports and analytics events, sent over the bridge after the game started and
 * logged in, and its game-server fallbacks, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * A LOGIN role report in which the numbers are strings except the two times; the role test
     * turns it into an EXIT_GAME report by plain text replacement.
     */
    private static final String ROLE = "{\"roleDataPoint\":\"LOGIN\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\","
            + "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"roleVipLevel\":\"0\",\"roleCreateTime\":1,\"roleLastLevelUpTime\":2}";
    private StubServer server;
    private ActivityController<AppActivity> game;

    /** Runs the main looper (moving its clock) until the condition holds or 10 s have passed. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time: each round moves the looper 50 ms and
        // sleeps 10 ms, so at most about 1000 rounds, or some 50 s of looper time, fit in the 10
        // s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    static boolean heard(String part) {
        // Holds the evaluated-script list's lock while scanning, and any script containing the
        // fragment counts, so callers quote event names such as 'ON_LOGIN_SUCCESS' to keep them
        // from matching longer names.
        synchronized (Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            return Cocos2dxJavascriptJavaBridge.getEvaluated().stream().anyMatch(s -> s.contains(part));
        }
    }

    /** The properties of the last ThinkingData event of that name, or null. */
    static JSONObject td(String name) {
        synchronized (TDAnalytics.getEvents()) {
            JSONObject found = null;
            // Every match overwrites found, so the last event of that name wins, unlike firebase
            // and appsFlyer, which return the first.
            for (JSONObject e : TDAnalytics.getEvents()) {
                if (name.equals(e.optString("#event_name"))) {
                    found = e.optJSONObject("properties");
                }
            }
            return found;
        }
    }

    @Before
    public void startAndLogIn() throws Exception {
        // Port 18080 is the one the ThinkingData server URL is expected to use in
        // gameAndSdkEventsReachThinkingData.
        server = new StubServer(18080).start();
        // Recorded ThinkingData events and the user are cleared before the activity starts, so the
        // init and login events found later belong to this start.
        TDAnalytics.getEvents().clear();
        TDAnalytics.userDelete();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // Each step waits on the one before: LOGIN goes out only after the init success was heard
        // and the app config exists.
        EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
        assertTrue(until(() -> heard("'ON_ACCOUNT_SDK_INIT_SUCCESS'") && SdkCore.getInstance().getAppConfig() != null));
        EventDispatcher.acceptNativeEvent("LOGIN", "{}");
        assertTrue(until(() -> heard("'ON_LOGIN_SUCCESS'")));
    }

    @After
    public void stop() {
        // The server stops after the activity, so port 18080 is free for the next test's server.
        game.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void roleReportIsUploadedAndTheGameHearsTheOutcome() throws Exception {
        String uid = GameSdk.getInstance().getCurrentUser().getUid();
        EventDispatcher.acceptNativeEvent("REPORT_ROLE_INFO", ROLE);
        // a LOGIN report re-queries the float config with the role: the questionnaire opens
        assertTrue(until(() -> heard("\"status\":true")));
        // The first upload is the LOGIN report, which carries type "2" and the logged-in uid.
        Map<String, String> up = server.roles.get(0);
        assertEquals(uid, up.get("uid"));
        assertEquals("r1", up.get("roleID"));
        assertEquals("2", up.get("type"));

        // Swapping the data point makes this an EXIT_GAME report, which the game hears as
        // ON_EXIT_GAME.
        EventDispatcher.acceptNativeEvent("REPORT_ROLE_INFO", ROLE.replace("LOGIN", "EXIT_GAME"));
        assertTrue(until(() -> heard("'ON_EXIT_GAME'")));

        // the caller's callback hears the upload result: success, the server's refusal, bad data
        GameSubmitData data = new GameSubmitData();
        data.setSubmitType(3);
        data.setRoleId("r1");
        data.setServerId("s1");
        assertEquals("ok", submit(data));
        // A freshly started server refuses the same submit with code 1003, and an empty role id
        // fails with -1.
        server.stop();
        server = new StubServer(18080).start();
        assertEquals("1003", submit(data));
        data.setRoleId("");
        assertEquals("-1", submit(data));
    }

    private String submit(GameSubmitData data) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand its result out, and until polls it
        // because the answer may come later from another thread.
        String[] heard = new String[1];
        SdkFacade.getInstance().submit(game.get(), data, new VoidCallback() {
            @Override
            public void onSuccess() {
                heard[0] = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                heard[0] = String.valueOf(code);
            }
        });
        assertTrue(until(() -> heard[0] != null));
        return heard[0];
    }

    @Test
    public void gameAndSdkEventsReachThinkingData() throws Exception {
        String uid = GameSdk.getInstance().getCurrentUser().getUid();
        // started with the settings; the game gets the library's distinct id
        assertEquals("local-thinking-app", TDAnalytics.getAppId());
        assertEquals("http://127.0.0.1:18080/thinking", TDAnalytics.getServerUrl());
        assertEquals(TDAnalytics.getDistinctId(), GameSdk.getInstance().getThinkingData().getDistinctId());
        assertNotNull(TDAnalytics.getDistinctId());
        // the SDK's own events of this start
        assertNotNull(td("sdk_init_success"));
        assertEquals(uid, td("sdk_login_success").getString("user_id"));

        EventDispatcher.acceptNativeEvent("REPORT_EVENT", "{\"way\":\"THINKING_DATA\",\"event\":\"battle_won\",\"properties\":{\"stage\":\"7\"}}");
        // The second once-property write to first is ignored, so first stays a.
        EventDispatcher.acceptNativeEvent("REPORT_ROLE_PROPERTIES", "{\"gold\":\"5\"}");
        EventDispatcher.acceptNativeEvent("REPORT_ROLE_ONCE_PROPERTIES", "{\"first\":\"a\"}");
        EventDispatcher.acceptNativeEvent("REPORT_ROLE_ONCE_PROPERTIES", "{\"first\":\"b\"}");
        EventDispatcher.acceptNativeEvent("REPORT_ROLE_SUPER_PROPERTIES", "{\"zone\":\"eu\"}");
        // The super property is the last of these five events, so the test waits for it before
        // reading the others.
        assertTrue(until(() -> "eu".equals(TDAnalytics.getSuperProperties().optString("zone"))));
        JSONObject won = td("battle_won");
        assertEquals("7", won.getString("stage"));
        // The game's properties come back with user_id added from the logged-in user.
        assertEquals(uid, won.getString("user_id"));
        assertEquals("5", TDAnalytics.getUserProperties().getString("gold"));
        assertEquals("a", TDAnalytics.getUserProperties().getString("first"));

        SdkFacade.getInstance().completeTutorial("t1", "intro");
        assertEquals("t1", td("sdk_tutorial_completion").getString("tutorial_id"));
        // With user_set the int type is kept, so level reads back as 9.
        SdkFacade.getInstance().thinkingUserProperties("user_set", "level", 9);
        assertEquals(9, TDAnalytics.getUserProperties().getInt("level"));

        // an event for a channel the program has not registered is refused
        String[] result = new String[1];
        Map<String, Object> props = new HashMap<>();
        SdkFacade.getInstance().trackEvent("HuaWei", "hw_only", props, new VoidCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                result[0] = "failed";
            }
        });
        // The result is read right after the call with no wait, so the refusal is reported
        // synchronously.
        assertEquals("failed", result[0]);
        assertFalse(TDAnalytics.getEvents().toString().contains("hw_only"));
    }

    @Test
    public void firebaseReportReachesFirebaseAnalytics() throws Exception {
        EventDispatcher.acceptNativeEvent("REPORT_EVENT", "{\"way\":\"FIREBASE\",\"event\":\"fb_only\",\"properties\":{\"stage\":\"7\"}}");
        assertTrue(until(() -> firebase("fb_only") != null));
        assertEquals("7", firebase("fb_only").getString("stage"));
        assertEquals(GameSdk.getInstance().getCurrentUser().getUid(), firebase("fb_only").getString("user_id"));
        // A FIREBASE report goes to Firebase only, and ThinkingData gets no event of that name.
        assertNull(td("fb_only"));
    }

    @Test
    public void appsFlyerReportReachesAppsFlyerWhoseIdTheGameGets() throws Exception {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals("local-appsflyer-key", af.getDevKey());
        // The dev key comes from the settings, and the id the game gets is the one AppsFlyer
        // reports for this activity.
        assertEquals(af.getAppsFlyerUID(game.get()), GameSdk.getInstance().getAppsFlyerData().getAppsFlyerId());
        EventDispatcher.acceptNativeEvent("REPORT_EVENT", "{\"way\":\"APPS_FLYER\",\"event\":\"af_only\",\"properties\":{\"stage\":\"7\"}}");
        assertTrue(until(() -> appsFlyer("af_only") != null));
        assertEquals("7", appsFlyer("af_only").get("stage"));
        // As with Firebase, an APPS_FLYER event is not copied to ThinkingData.
        assertNull(td("af_only"));
    }

    /** The params Firebase Analytics got with the first event of that name, or null. */
    private static Bundle firebase(String name) {
        synchronized (FirebaseAnalytics.getEvents()) {
            for (Bundle e : FirebaseAnalytics.getEvents()) {
                if (name.equals(e.getString("name"))) {
                    return e.getBundle("params");
                }
            }
            return null;
        }
    }

    /** The values AppsFlyer got with the first event of that name, or null. */
    private static Map<?, ?> appsFlyer(String name) {
        synchronized (AppsFlyerLib.getInstance().getEvents()) {
            for (Map<String, Object> e : AppsFlyerLib.getInstance().getEvents()) {
                if (name.equals(e.get("eventName"))) {
                    return (Map<?, ?>) e.get("eventValues");
                }
            }
            return null;
        }
    }

    @Test
    public void gameServerFallbacksComeFromTheDomainMap() throws Exception {
        SdkFacade sdk = SdkFacade.getInstance();
        // the stand-in's domain map names the game server 127.0.0.1
        assertEquals(List.of("127.0.0.1"), sdk.getGameServerIpWhenSSLError("ssl"));
        assertEquals(List.of("127.0.0.1"), sdk.getGameServerIpWhenUnknownHost("host"));
        assertEquals("127.0.0.1", sdk.getGameServerDomainWhenOtherError("game.example"));
        // The other-error fallback is tracked as sdk_game_server_error with the address that was
        // chosen.
        assertEquals("127.0.0.1", td("sdk_game_server_error").getString("game_server_result"));
        // The static domain comes back unchanged here.
        assertEquals("cdn.example", sdk.getGameStaticDomainWhenError("cdn.example"));
        // without an IP in the map, the failing domain itself comes back
        SdkCore.getInstance().setGameServerIp(null);
        assertEquals("game.example", sdk.getGameServerDomainWhenOtherError("game.example"));
        assertEquals(List.of(), sdk.getGameServerIpWhenUnknownHost("host"));
    }
}
