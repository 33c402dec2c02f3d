/*
 * Holds the SDK's process-wide state in one instance created when the class loads. The settings
 * are read lazily from resources. Init parameters, app config, domain config, float state, server
 * IP and times are pushed in through setters and read back by the rest of the SDK. Every mutable
 * field is volatile, and each reader copies it to a local first, so a null check and the call
 * after it see the same object even if another thread swaps the config meanwhile. Until
 * setAppConfig is called, every switch reads false and the string getters return null.
 */
package core;

import android.text.TextUtils;

import com.sf.sdk.app.SfSdkManager;

import java.util.List;
import java.util.UUID;

import app.config2.AppConfig;
import app.config2.SdkConfig;
import model.AppsFlyerData;
import model.DomainConfig;
import model.DomainInfo;
import model.FirebaseData;
import model.FloatConfig;
import model.FloatMenuLocation;
import model.HuaweiData;
import model.InitParams;
import model.ThinkingData;

/**
 * The SDK's shared state in memory: settings (SdkConfig), init parameters, the server's app config
 * and domain config, the float menu state and the data handed to the game. The switches read the
 * app config, where a state of 1 means on; without a config they are off.
 */
public final class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();

    /**
     * Shared by all callers, so one setServerTime call corrects getServerTime everywhere.
     */
    private final TimeProvider timeProvider = new TimeProvider();
    /**
     * Made once when the class loads, so every caller in this process gets the same value.
     */
    private final String sessionToken = UUID.randomUUID().toString();
    /**
     * These data holders are created once and never replaced; callers receive the same instances
     * and fill them in place.
     */
    private final AppsFlyerData appsFlyerData = new AppsFlyerData();
    private final FirebaseData firebaseData = new FirebaseData();
    private final HuaweiData huaweiData = new HuaweiData();
    private final ThinkingData thinkingData = new ThinkingData();

    /**
     * Volatile is what lets the double-checked lazy load in getSdkConfig see a fully built
     * SdkConfig.
     */
    private volatile SdkConfig sdkConfig;
    private volatile InitParams initParams;
    private volatile AppConfig appConfig;
    private volatile DomainConfig domainConfig;
    private volatile FloatConfig floatConfig;
    private volatile FloatMenuLocation floatMenuLocation;
    private volatile String gameServerIp;
    /**
     * Set and read by callers; this class never updates the two timestamps itself.
     */
    private volatile long lastLoginTime;
    private volatile long lastPingTime;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    /**
     * Read from the application's resources on first use.
     */
    public SdkConfig getSdkConfig() {
        // Fast path without locking; the second check under the lock stops two threads that both
        // saw null from building two configs.
        if (sdkConfig == null) {
            synchronized (this) {
                if (sdkConfig == null) {
                    sdkConfig = new SdkConfig(SfSdkManager.getApplication());
                }
            }
        }
        return sdkConfig;
    }

    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }

    /**
     * The id given to init, else the one in the settings.
     */
    public String getAppId() {
        // Once init has supplied params, their id wins even if it is null or empty; the settings
        // id is used only before setInitParams, or after it was set to null.
        InitParams params = initParams;
        return params != null ? params.getAppId() : getSdkConfig().getSdkAppId();
    }

    public String getPlatformId() {
        return getSdkConfig().getPlatformId();
    }

    public String getPlatformName() {
        return getSdkConfig().getPlatformName();
    }

    /**
     * The distribution channel is the platform id; "0" when none is set.
     */
    public String getChannelId() {
        String id = getPlatformId();
        // Null and "" both give "0"; a platform id of "", for example, is sent as channel "0".
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    /**
     * A random token made once per process, naming this run of the SDK to the server's pages.
     */
    public String getSessionToken() {
        return sessionToken;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public AppConfig.LocalizedStrings getLocalizedStrings() {
        AppConfig config = appConfig;
        return config == null ? null : config.getLocalizedText();
    }

    public String getGoogleWebClientId() {
        AppConfig config = appConfig;
        return config == null ? null : config.getGoogleWebClientId();
    }

    /**
     * Review scores at or above this open the store page.
     */
    public double getReviewScoreThreshold() {
        AppConfig config = appConfig;
        return config == null ? 0 : config.getGoogleStoreScore();
    }

    public boolean isPayEnabled() {
        AppConfig config = appConfig;
        return config != null && config.getPayState() == 1;
    }

    public boolean isVisitorEnabled() {
        AppConfig config = appConfig;
        return config != null && config.getVisitorMode() == 1;
    }

    public boolean isEmailEnabled() {
        AppConfig config = appConfig;
        return config != null && config.getEmailLoginState() == 1;
    }

    /**
     * Login mode 1 logs in without the login screen (last user's token, else guest).
     */
    public boolean isSilentLoginEnabled() {
        AppConfig config = appConfig;
        return config != null && config.getLoginMode() == 1;
    }

    /**
     * Login state 1 lets a player switch to another account.
     */
    public boolean isAccountSwitchEnabled() {
        AppConfig config = appConfig;
        return config != null && config.getLoginState() == 1;
    }

    /**
     * The login choice page is shown when social login is on with at least one type.
     */
    public boolean isChoiceEnabled() {
        AppConfig config = appConfig;
        // Both conditions are needed: state 1 with a null or empty type list still returns false.
        return config != null && config.getSocialLoginState() == 1 && config.getSocialLoginTypes() != null
                && !config.getSocialLoginTypes().isEmpty();
    }

    /**
     * True when social login is on and the type's number is in the config's type list.
     */
    public boolean isSocialLoginOpen(int type) {
        AppConfig config = appConfig;
        if (config == null || config.getSocialLoginState() != 1) {
            return false;
        }
        List types = config.getSocialLoginTypes();
        // Types are compared as strings, so type 3 matches only a list entry equal to "3".
        return types != null && types.contains(String.valueOf(type));
    }

    /**
     * A protocol state other than 0 means the server holds logins back until the player has
     * accepted the agreement.
     */
    public boolean isProtocolAccepted() {
        AppConfig config = appConfig;
        // Without a config this returns false, so logins count as not yet accepted until the
        // server config is set.
        return config != null && config.getProtocolState() == 0;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        this.domainConfig = domainConfig;
    }

    public DomainInfo getDomainInfo() {
        DomainConfig config = domainConfig;
        return config == null ? null : config.getDomainInfo();
    }

    public String getGameServerIp() {
        return gameServerIp;
    }

    public void setGameServerIp(String gameServerIp) {
        this.gameServerIp = gameServerIp;
    }

    public FloatConfig getFloatConfig() {
        return floatConfig;
    }

    public void setFloatConfig(FloatConfig floatConfig) {
        this.floatConfig = floatConfig;
    }

    public FloatMenuLocation getFloatMenuLocation() {
        return floatMenuLocation;
    }

    public void setFloatMenuLocation(FloatMenuLocation floatMenuLocation) {
        this.floatMenuLocation = floatMenuLocation;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * elapsedRealtime of the last ping report.
     */
    public long getLastPingTime() {
        return lastPingTime;
    }

    public void setLastPingTime(long lastPingTime) {
        this.lastPingTime = lastPingTime;
    }

    public AppsFlyerData getAppsFlyerData() {
        return appsFlyerData;
    }

    public FirebaseData getFirebaseData() {
        return firebaseData;
    }

    public HuaweiData getHuaweiData() {
        return huaweiData;
    }

    public ThinkingData getThinkingData() {
        return thinkingData;
    }

    public TimeProvider getTimeProvider() {
        return timeProvider;
    }

    /**
     * Device time and server time in epoch ms. Server time is device time corrected by the offset
     * from the last server time set; until then they are equal.
     */
    public static final class TimeProvider {
        /**
         * Server time minus device time at the moment setServerTime ran; 0 until then.
         */
        private volatile long offset;

        public long getCurrentTime() {
            return System.currentTimeMillis();
        }

        public long getServerTime() {
            return System.currentTimeMillis() + offset;
        }

        public void setServerTime(long serverTimeMillis) {
            // Example: server 1,000,500 and device 1,000,000 give offset 500; when the device
            // later reads 1,002,000, getServerTime returns 1,002,500. A later change to the device
            // clock shifts both times alike.
            offset = serverTimeMillis - System.currentTimeMillis();
        }
    }
}
