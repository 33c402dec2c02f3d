/*
 * Drives the SDK's start-up the way the game triggers it, by launching AppActivity under
 * Robolectric, and checks the scripts the JS bridge evaluated for the events that init and login
 * send to the game. A StubServer on port 18080 answers the SDK's requests; tests that never start
 * it see init fail. The helpers share two things: the bridge's list of evaluated scripts and the
 * main looper. await polls a condition while idling the looper, so posted callbacks can run, and
 * indexOf ranks events by their position in that list so tests can assert their order. GameSdk's
 * private flags (initializing, loginPending, initLogSent, configLoaded) are read reflectively to
 * tell which phase init is in.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obreza.sdk.EventDispatcher;
import com.obreza.sdk.ThirdSDKMgr;
import com.obreza.sdk.ThirdSDKSofish;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.api.ServerCase;
import app.api.AccountApi;
import app.domain.Recovery;
import app.logger.Logger;
import app.sdk.SdkFacade;
import core.SdkCore;
import login.ui.CommonUtils;
import model.DomainConfig;
import model.InitParams;
import server.StubServer;

/** Init as the game starts it (AppActivity -> ThirdSDKSofish -> SdkFacade.init), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * getInstance returns the same object that AppActivity's launch initialises, so the getters
     * here read what that launch set up.
     */
    private final GameSdk sdk = GameSdk.getInstance();
    /**
     * Stays null in tests that never start a server; stopServer checks for that.
     */
    private StubServer server;

    /** The game's scene is up (its LOAD_COMPLETE): what the SDK tells the game reaches it at once. */
    @Before
    public void sceneLoaded() {
        // Runs before each test's launch, so the init events the activity triggers are not held
        // back waiting for the scene.
        EventDispatcher.getInstance().loadSceneComplete();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        // Every test that needs a server starts a new one on the same fixed port, which is why
        // stopServer stops it after each test; start() returns the server, so it can be assigned
        // in one step.
        server = new StubServer(18080).start();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 seconds of wall time; on timeout the failure message lists every
        // evaluated script, to show which events did arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("never: " + what + " " + Cocos2dxJavascriptJavaBridge.getEvaluated());
            }
            // Idling the main looper for 50 ms of its clock runs work posted to the main thread,
            // which would otherwise stay queued; the short real sleep lets background threads,
            // such as the server's replies, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Returns the position of the first script naming the event, or -1. Wrapping the name in
     * single quotes matches it only as a whole JS string argument, so ON_LOGIN would not match a
     * script for 'ON_LOGIN_SUCCESS'. With scripts [init success, login success],
     * indexOf("ON_LOGIN_SUCCESS") is 1.
     */
    private static int indexOf(String event) {
        int i = 0;
        for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (script.contains("'" + event + "'")) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private static void awaitEvent(String event) throws InterruptedException {
        await(event, () -> indexOf(event) >= 0);
    }

    private static AppActivity launch() {
        // setup() takes the activity through create, start and resume, which is what sets the
        // SDK's init going.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a Wi-Fi one in the connected or disconnected state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Each registered NetworkCallback is then called directly with onAvailable or onLost, so
        // that listeners the SDK registered learn of the change.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (online) {
                cb.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                cb.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }

    private int configRequests() {
        // Reads the request log under the server's monitor, the same lock that
        // loginAskedDuringInitRunsAfterIt holds to stall the server; only paths ending in the
        // config endpoint are counted.
        synchronized (server) {
            return (int) server.requests.stream().filter(r -> r.endsWith("/server/sdkclient/config")).count();
        }
    }

    /** Caches the served domain map, as a previous start would have. */
    private static void cacheDomainConfig() throws InterruptedException {
        // The latch is released only after the served domain map has been saved, so
        // ServerCase.await returns with the cache already written. This needs a running server.
        CountDownLatch done = new CountDownLatch(1);
        Recovery.requestDomainConfig(config -> {
            SdkHelper.saveDomainConfig((DomainConfig) config);
            done.countDown();
        });
        ServerCase.await(done);
    }

    @Test
    public void initReachesTheGameAndTheGettersReadTheServedConfig() throws Exception {
        startServer();
        launch();
        // After launch, init must reach the game on its own, with no call from the test.
        awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS");
        // At least one init log request reached the server.
        assertTrue(server.initLogs >= 1);
        // the served config is stored, and cached for the next start
        await("app config", () -> SdkHelper.getCachedAppConfig() != null);

        // The values checked below come from the served config: platform name, feature and
        // community switches, and social login types, open or closed.
        assertEquals(CommonUtils.getSdkVersion(), sdk.getSdkVersion());
        assertEquals("google", sdk.getPlatformName());
        assertFalse(sdk.getDeviceID().isEmpty());
        assertTrue(sdk.isFeatureSupported("translate"));
        assertTrue(sdk.isSocialLoginOpen(3));
        assertFalse(sdk.isSocialLoginOpen(7));
        assertTrue(sdk.isCommunitySupported("discord"));
        assertFalse(sdk.isCommunitySupported("line"));
        assertNotNull(sdk.getAppsFlyerData());
        assertNotNull(sdk.getThinkingData());
        assertNotNull(sdk.getHuaWeiData());
        // The push token is stored as given and read back through the Firebase data.
        sdk.setFirebaseId("push-token");
        assertEquals("push-token", sdk.getFirebaseData().getFirebaseId());
    }

    @Test
    public void initFailsWhenTheServerIsDownOrTheDeviceOffline() throws Exception {
        // No server is started, so init's requests fail and the game gets the failure event.
        Activity activity = launch();
        awaitEvent("ON_ACCOUNT_SDK_INIT_FAIL");
        // a failed init leaves the state that lets the game's LOGIN start init again
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        // Offline, the retry fails on the network check, so its message is the network_unavailable
        // string.
        setOnline(false);
        EventDispatcher.acceptNativeEvent("LOGIN", "{}");
        awaitEvent("ON_ACCOUNT_SDK_INIT_FAIL");
        String network = activity.getString(res.StringRes.network_unavailable);
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluated().toString(),
                Cocos2dxJavascriptJavaBridge.getEvaluated().get(indexOf("ON_ACCOUNT_SDK_INIT_FAIL")).contains(network));
        // The same as asserting indexOf is -1: a failed init never let the login through.
        assertEquals(0, indexOf("ON_LOGIN_SUCCESS") + 1);
    }

    @Test
    public void loginAskedDuringInitRunsAfterIt() throws Exception {
        startServer();
        // With the domain map cached, init can proceed to its requests to this server.
        cacheDomainConfig();
        Activity activity;
        // holding the stand-in keeps init waiting on its first request
        synchronized (server) {
            activity = launch();
            // The login is made only once initializing is true, so it lands in the window where it
            // must be queued rather than run or refused.
            await("init running", () -> ReflectionHelpers.<Boolean>getField(sdk, "initializing"));
            SdkFacade.getInstance().login(activity);
        }
        // the queued login runs once init has succeeded and the config has arrived
        awaitEvent("ON_LOGIN_SUCCESS");
        // Init success is sent before the queued login's success.
        assertTrue(indexOf("ON_ACCOUNT_SDK_INIT_SUCCESS") >= 0 && indexOf("ON_ACCOUNT_SDK_INIT_SUCCESS") < indexOf("ON_LOGIN_SUCCESS"));
        assertEquals(-1, indexOf("ON_LOGIN_FAIL"));
    }

    @Test
    public void loginRightAfterInitWaitsForTheConfig() throws Exception {
        startServer();
        // The server holds its config reply until this latch is released.
        server.configHeld = new CountDownLatch(1);
        launch();
        awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS");
        EventDispatcher.acceptNativeEvent("LOGIN", "{}");
        // A second of looper time plus a real pause gives a login every chance to finish; neither
        // outcome may appear while the config is withheld.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        assertEquals(-1, indexOf("ON_LOGIN_FAIL"));
        assertEquals(-1, indexOf("ON_LOGIN_SUCCESS"));
        server.configHeld.countDown();
        awaitEvent("ON_LOGIN_SUCCESS");
        assertEquals(-1, indexOf("ON_LOGIN_FAIL"));
    }

    @Test
    public void loginWaitingForTheConfigGetsItsFailure() throws Exception {
        startServer();
        server.configHeld = new CountDownLatch(1);
        // The held config reply comes back with this error code instead of a config.
        server.configError = 1001;
        launch();
        awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS");
        EventDispatcher.acceptNativeEvent("LOGIN", "{}");
        // Releasing the config only after loginPending is set ensures it is the waiting login that
        // receives the failure.
        await("login waiting", () -> ReflectionHelpers.<Boolean>getField(sdk, "loginPending"));
        server.configHeld.countDown();
        awaitEvent("ON_LOGIN_FAIL");
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluated().get(indexOf("ON_LOGIN_FAIL")).contains("Config unavailable"));
        assertEquals(-1, indexOf("ON_LOGIN_SUCCESS"));
    }

    @Test
    public void reconnectResendsTheMissingInitRequests() throws Exception {
        startServer();
        cacheDomainConfig();
        // This direct fetch is itself one config request, so after the reconnect configRequests()
        // is 2: this fetch plus the one resent.
        SdkHelper.saveAppConfig(ServerCase.ok(AccountApi::fetchAppConfig));
        // Going offline before launch means init must finish from the cached config.
        setOnline(false);
        launch();
        // offline, the cached config completes init without asking the server
        awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS");
        assertEquals(0, server.initLogs);
        setOnline(true);
        // The reconnect must resend both the init log and the config request, and mark each as
        // done.
        await("init log and config resent", () -> server.initLogs == 1 && configRequests() == 2
                && ReflectionHelpers.<Boolean>getField(sdk, "initLogSent") && ReflectionHelpers.<Boolean>getField(sdk, "configLoaded"));
        // a second reconnect has nothing left to resend
        setOnline(false);
        // Both flags are set now, so this reconnect must send nothing; the counts stay at 1 and 2.
        setOnline(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(1, server.initLogs);
        assertEquals(2, configRequests());
    }

    @Test
    public void initWithTheCallersParamsRefusesAnInvalidOne() throws Exception {
        startServer();
        // A plain Activity is used, so no init starts on its own and only the explicit calls below
        // run init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdSDKSofish game = (ThirdSDKSofish) ThirdSDKMgr.getInstance().getThirdSDK(ThirdSDKSofish.class);
        // A null params object and one with an empty app key must both be refused with an
        // exception.
        for (InitParams bad : new InitParams[]{null, new InitParams.InitParamsBuilder().setAppId("20002").setAppKey("").build()}) {
            try {
                sdk.init(activity, bad, game);
                fail("accepted " + bad);
            } catch (RuntimeException expected) {
                // A refused init leaves initializing false, so the valid call below can still run.
                assertFalse(ReflectionHelpers.<Boolean>getField(sdk, "initializing"));
            }
        }
        sdk.init(activity, new InitParams.InitParamsBuilder().setAppId("20002").setAppKey("key2").build(), game);
        awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS");
        // The app id of the accepted params is the one SdkCore holds afterwards.
        assertEquals("20002", SdkCore.getInstance().getAppId());
    }

    @Test
    public void switchLanguageAndDebugMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The locale changes in both the activity's and the application's resources.
        sdk.switchLanguage(activity, "fr", "FR");
        assertEquals(Locale.FRANCE, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.FRANCE, activity.getApplication().getResources().getConfiguration().getLocales().get(0));
        // A null country gives a language-only locale, which is why it equals Locale.GERMAN.
        sdk.switchLanguage(activity, "de", null);
        assertEquals(Locale.GERMAN, activity.getApplication().getResources().getConfiguration().getLocales().get(0));

        sdk.setDebugMode(true);
        // Switching debug mode also switches Logger's flag, in both directions.
        assertTrue(sdk.isDebugMode() && Logger.debugEnabled);
        sdk.setDebugMode(false);
        assertFalse(sdk.isDebugMode() || Logger.debugEnabled);
    }
}
