/*
 * Checks how AppConfig and SdkConfig read their settings. An AppConfig built from server-shaped
 * JSON is saved through SdkHelper and read back from the cache, including the case where the
 * social login types are empty. Localized community texts are resolved under a German locale to
 * test the fallback order. SdkConfig is built from the test application and its plain settings are
 * checked. The localization test installs its config in the SdkCore singleton and clears it
 * afterwards so later tests start without it.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import core.SdkCore;
import sdk.core.SdkHelper;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Builds the JSON an app config response carries; socialLoginTypes is a comma-separated
     * string, and forceUpdate 1 is expected to read back as true.
     */
    private static JSONObject served(String socialLoginTypes) throws Exception {
        return new JSONObject().put("loginState", 1).put("visitorMode", 0).put("emailLoginState", 1)
                .put("socialLoginState", 1).put("socialLoginTypes", socialLoginTypes).put("payState", 1)
                .put("version", new JSONObject().put("versionCode", 7).put("versionName", "1.7")
                        .put("url", "http://x/apk").put("forceUpdate", 1))
                .put("community", new JSONObject().put("discord", new JSONObject().put("default", "D")));
    }

    @Test
    public void cachedAppConfigParsesAgain() throws Exception {
        // the server may send no social login types (""): the cache must still read back
        SdkHelper.saveAppConfig(new AppConfig(served("")));
        AppConfig cached = SdkHelper.getCachedAppConfig();
        assertNotNull(cached);
        // An empty type string comes back from the cache as null, not as an empty list.
        assertNull(cached.getSocialLoginTypes());

        SdkHelper.saveAppConfig(new AppConfig(served("3,8")));
        cached = SdkHelper.getCachedAppConfig();
        // "3,8" is split into the separate entries "3" and "8".
        assertEquals(Arrays.asList("3", "8"), cached.getSocialLoginTypes());
        assertEquals(1, cached.getPayState());
        assertTrue(cached.getVersionInfo().isForceUpdate());
        // With no locale-specific entry, the "default" text is used.
        assertEquals("D", cached.getLocalizedText().getText("discord"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void communityTextFallsBackToTheLanguageBeforeDefault() throws Exception {
        // Besides the community map, a plain communityTwitter string is given, which must serve as
        // the text for "twitter".
        JSONObject json = served("").put("communityTwitter", "plain")
                .put("community", new JSONObject()
                        .put("discord", new JSONObject().put("default", "D").put("de-CH", "CH"))
                        .put("line", new JSONObject().put("default", "L").put("en", "E")));
        SdkCore.getInstance().setAppConfig(new AppConfig(json));
        AppConfig.LocalizedStrings texts = SdkCore.getInstance().getLocalizedStrings();
        // Under de-DE, discord offers "de-CH" and "default"; the entry with the same language wins
        // even though the region differs.
        assertEquals("CH", texts.getText("discord"));   // same language, not "default"
        // line has only "en" and "default", so no German entry exists and "default" is used.
        assertEquals("L", texts.getText("line"));
        assertEquals("plain", texts.getText("twitter"));
        assertFalse(texts.hasText("instagram"));
        // Clears the singleton's config so other tests do not inherit this one.
        SdkCore.getInstance().setAppConfig(null);
    }

    @Test
    public void emptyPackedSettingsFallBackToThePlainOnes() {
        // Built from the test application, so the values asserted are those of that application's
        // configuration.
        SdkConfig config = new SdkConfig(RuntimeEnvironment.getApplication());
        assertEquals("10001", config.getSdkAppId());
        assertEquals("local-app-key", config.getSdkAppKey());
        assertEquals("google", config.getPlatformName());
        assertTrue(config.getSdkDomainDetail().contains("http://127.0.0.1:18080"));
        assertTrue(config.isNewUiVersion());
        assertFalse(config.isNetworkTipsEnabled());
    }
}
