/*
 * Checks that SdkCore's switches follow the app config fetched from the running server. The test
 * points the core at the domain from its own settings and fetches the config through AccountApi,
 * pumping the main looper until the callback arrives. It then installs the config and asserts each
 * switch. Next it installs configs with one key changed, to show which key turns which switch off.
 * Last it installs a null config, under which every switch reads false.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.api.AccountApi;
import app.config2.AppConfig;
import app.sdk.ResultCallback;
import model.DomainConfig;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Each test starts its own server on port 18080, and the @After method stops it so the
        // next test can bind the same port.
        server = new StubServer(18080).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void switchesFollowTheServedConfig() throws Exception {
        SdkCore core = SdkCore.getInstance();
        // the domain the settings name, as the SDK uses it before a domain map is loaded
        core.setDomainConfig(new DomainConfig(new JSONObject(core.getSdkConfig().getSdkDomainDetail())));
        // A one-element array lets the anonymous callback hand the config back to the test body.
        final AppConfig[] served = new AppConfig[1];
        // The latch is released on success and on failure alike; a failure leaves served[0] null,
        // and the assertNotNull below reports it.
        final CountDownLatch done = new CountDownLatch(1);
        AccountApi.fetchAppConfig(new ResultCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig config) {
                served[0] = config;
                done.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                done.countDown();
            }
        });
        // Waits at most 500 × 10 ms, about 5 s, and idles the main looper between waits so that
        // work posted to the main thread runs; the loop ends early once the latch opens.
        for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(served[0]);

        core.setAppConfig(served[0]);   // as GameSdk does with a served config
        assertTrue(core.isPayEnabled());
        assertTrue(core.isSocialLoginOpen(3));
        assertTrue(core.isSocialLoginOpen(8));
        assertFalse(core.isSocialLoginOpen(7));   // a bind type only, not a login type
        assertTrue(core.isChoiceEnabled());
        assertTrue(core.isVisitorEnabled());
        assertTrue(core.isEmailEnabled());
        assertTrue(core.isSilentLoginEnabled());
        assertTrue(core.isAccountSwitchEnabled());
        assertTrue(core.isProtocolAccepted());   // protocolState 0: nothing pending
        // A delta of 0 means the threshold must be exactly 4.0.
        assertEquals(4.0, core.getReviewScoreThreshold(), 0);

        // social login off, or no types: no type is open and no choice page
        core.setAppConfig(new AppConfig(served[0].toJson().put("socialLoginState", 0)));
        assertFalse(core.isSocialLoginOpen(3));
        assertFalse(core.isChoiceEnabled());
        core.setAppConfig(new AppConfig(served[0].toJson().put("socialLoginTypes", "")));
        assertFalse(core.isChoiceEnabled());
        core.setAppConfig(new AppConfig(served[0].toJson().put("protocolState", 1)));
        assertFalse(core.isProtocolAccepted());   // agreement pending: login is refused

        // without a config every switch is off
        core.setAppConfig(null);
        assertFalse(core.isPayEnabled() || core.isSocialLoginOpen(3) || core.isVisitorEnabled()
                || core.isProtocolAccepted());
    }
}
