/*
 * Checks the AppLovin MAX rewarded ad path from end to end. Consent through the User Messaging
 * Platform must succeed before ads start, and a failed load retries with a doubling delay capped
 * at 64 s. Display, reward, close, click and failure events reach the game, and ad revenue goes to
 * AppsFlyer. The static ad state is reset before each activity starts, and ThinkingData events are
 * read from two channels.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import cn.thinkingdata.analytics.TDAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/** Consent, then the rewarded ad: loads with back-off, plays, and its events reach the game. */
public class ThirdSDKMaxADTest extends BridgeCase {
    @Rule
    public TestName test = new TestName();

    /** Each test starts with no ad loaded, no fill and no ad user; consent is given unless the test is about its error. */
    @Override
    @Before
    public void startGame() throws Exception {
        // The rewarded ad class keeps its instances in a static map, and clearing it by reflection
        // makes each test build a new ad instead of reusing one loaded earlier.
        Field units = MaxRewardedAd.class.getDeclaredField("instances");
        units.setAccessible(true);
        ((Map<?, ?>) units.get(null)).clear();
        // From the calls below, the arguments are fill, reward on play, and revenue; with fill off
        // every load fails with No fill.
        MaxRewardedAd.setTestAd(false, false, 0);
        AppLovinSdk.getInstance(null).getSettings().setUserIdentifier(null);
        // The consent outcome is chosen by method name, so renaming
        // consentErrorIsTrackedAndNoAdsStart changes its setup.
        boolean error = test.getMethodName().startsWith("consentError");
        UserMessagingPlatform.setTestConsent(!error, error ? new FormError(2, "offline") : null);
        // Library events recorded so far belong to earlier tests, so thinking reads only from this
        // index on.
        seen = TDAnalytics.getEvents().size();
        super.startGame();
    }

    private int seen;

    /**
     * What the first channel named ThinkingData got under this name in this test: the recorder's
     * text or the library's JSON (which one is first depends on the order the channels came in).
     */
    private String thinking(String event) {
        for (String t : tracked) {
            if (t.startsWith(event + " ")) {
                return t;
            }
        }
        List<JSONObject> events = TDAnalytics.getEvents();
        for (int i = seen; i < events.size(); i++) {
            if (event.equals(events.get(i).optString("#event_name"))) {
                return events.get(i).toString();
            }
        }
        return null;
    }

    @Test
    public void rewardedAdLoadsRetriesAndRewards() throws Exception {
        send("LOAD_COMPLETE", "{}");
        assertNotNull(thinking("max_init_success"));
        assertEquals("No fill", await("ON_REWARD_AD_LOAD_FAIL"));
        send("PLAY_REWARD_AD", "{}");
        await("ON_REWARD_AD_NOT_READY");

        MaxRewardedAd.setTestAd(true, true, 0.02);
        idle(2000); // the first retry
        send("PLAY_REWARD_AD", "{}");
        await("ON_REWARD_AD_DISPLAY_START");
        await("ON_REWARD_AD_REWARDED");
        // A rewarded play does not report a close afterwards.
        assertNull(heard("ON_REWARD_AD_CLOSED"));
        List<Map<String, Object>> revenues = AppsFlyerAdRevenue.getLoggedRevenues();
        Map<String, Object> revenue = revenues.get(revenues.size() - 1);
        // The revenue set through setTestAd, 0.02 USD, is logged as a MAX rewarded impression for
        // the configured unit.
        assertEquals(0.02, revenue.get("revenue"));
        assertEquals("USD", revenue.get("currency"));
        assertEquals("applovinmax", revenue.get("mediation_network"));
        assertEquals(ThirdSDKMaxAD.AD_UNITS, revenue.get("ad_unit"));
        assertEquals("REWARDED", revenue.get("ad_type"));
    }

    @Test
    public void unrewardedCloseClickAndDisplayFailReachTheGame() throws Exception {
        MaxRewardedAd.setTestAd(true, false, 0);
        send("LOAD_COMPLETE", "{}");
        idle(2000);
        send("PLAY_REWARD_AD", "{}");
        await("ON_REWARD_AD_CLOSED");
        assertNull(heard("ON_REWARD_AD_REWARDED"));

        ThirdSDKMaxAD ads = (ThirdSDKMaxAD) ThirdSDKMgr.getInstance().getThirdSDK(ThirdSDKMaxAD.class);
        // The listener methods are called directly with a null ad, and the error's message,
        // Timeout, becomes the game's payload.
        ads.onAdClicked(null);
        await("ON_CLICK_AD");
        ads.onAdDisplayFailed(null, () -> "Timeout");
        assertEquals("Timeout", await("ON_REWARD_AD_DISPLAY_FAIL"));
    }

    @Test
    public void loadFailuresRetryWithDoublingDelayUpTo64s() {
        List<Long> failures = new ArrayList<>();
        EventDispatcher.getInstance().on("ON_REWARD_AD_LOAD_FAIL", v -> {
            failures.add(SystemClock.uptimeMillis());
            return 0;
        });
        send("LOAD_COMPLETE", "{}");
        // 300000 ms covers the checked gaps: 4000 + 8000 + 16000 + 32000 + 3 × 64000 = 252000 ms
        // after the second failure.
        idle(300000);
        List<Long> gaps = new ArrayList<>();
        // Starting at i = 2 leaves out the gap before the second failure, so the seven gaps
        // compared lie between failures 1 and 8.
        for (int i = 2; i < 9; i++) {
            gaps.add(failures.get(i) - failures.get(i - 1));
        }
        assertEquals(Arrays.asList(4000L, 8000L, 16000L, 32000L, 64000L, 64000L, 64000L), gaps);
    }

    @Test
    public void consentErrorIsTrackedAndNoAdsStart() {
        String error = thinking("google_ump_failed");
        // The UMP error's code 2 and message offline, set in startGame, appear in the tracked
        // failure.
        assertTrue(error, error.contains("ump_error_code") && error.contains("2") && error.contains("offline"));
        send("PLAY_REWARD_AD", "{}");
        // Without consent MAX never initialises, even when the game asks to play.
        assertNull(thinking("max_init_success"));
    }

    @Test
    public void loginSetsTheAdUserId() throws Exception {
        String uid = new JSONObject(loadAndLogin()).getString("userID");
        // The login's userID becomes the AppLovin user identifier, which startGame had cleared.
        assertEquals(uid, AppLovinSdk.getInstance(null).getSettings().getUserIdentifier());
    }
}
