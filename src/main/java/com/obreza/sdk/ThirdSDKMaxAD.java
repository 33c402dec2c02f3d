/*
 * Adds rewarded video ads through AppLovin MAX as one plug-in of the host's third-party SDK set,
 * and reports ad revenue to AppsFlyer. When the activity is created it registers handlers for
 * play-reward and login events on the event bus. It starts MAX only once Google UMP consent allows
 * ad requests, either right away or after the consent form. Once MAX reports it is initialized,
 * the rewarded ad is created and loaded. After that, play requests, the MAX listener callbacks and
 * the isRewarded flag turn each showing into one event sent to native code, and every hide,
 * display failure or failed load starts another load.
 */
package com.obreza.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.android.ump.FormError;

import app.sdk.SdkFacade;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import json.JsonValue;

/**
 * One object is passed to MAX as the init listener, the rewarded-ad listener and the revenue
 * listener, so all three callback sets share the fields below.
 */
public class ThirdSDKMaxAD extends BaseThirdSDK implements MaxRewardedAdListener, AppLovinSdk.SdkInitializationListener
        , MaxAdRevenueListener {
    /** Ids of the bus handlers this plug-in registered, so onSDKRemove can take them off. */
    private final ArrayList<Long> eventIds = new ArrayList<>();
    /**
     * Read when the rewarded ad is created in onSdkInitialized; being public static, the host can
     * set it before that happens.
     */
    public static String AD_UNITS = "YOUR_AD_UNIT_ID";
    /**
     * Read by initSDK to build the MAX init configuration, so it must be set before
     * onActivityCreate starts initialization.
     */
    public static String SECRET_KEY = "YOUR_APPLOVIN_SDK_KEY";

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Stays null until onSdkInitialized runs, so onPlayRewardAD and loadRewardAD check it before
     * use.
     */
    private MaxRewardedAd rewardAD = null;
    /**
     * Counts consecutive load failures to set the retry delay; onAdLoaded resets it to 0.
     */
    private int retryAttempt = 0;
    /**
     * Set by onUserRewarded and read by onAdHidden; cleared when a play starts, when display fails
     * and after each hide, so a reward never carries over to the next showing.
     */
    private boolean isRewarded = false;

    /**
     * Cached by onUserLoginSuccess so that initSDK can still apply an ID that arrived before MAX
     * started.
     */
    private String userID = null;
    /**
     * Set in onSdkInitialized before the revenue listener is attached, so every revenue report
     * carries it.
     */
    private String countryCode = null;

    /**
     * Initialization is asynchronous and completes in onSdkInitialized; onPlayRewardAD can call
     * this again while rewardAD is still null.
     */
    protected void initSDK(Boolean isDebug) {

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(SECRET_KEY, activity).setMediationProvider("max").build();

        AppLovinSdk.getInstance(activity).initialize(initConfig, this);

        if (isDebug) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }
        // 设置上报的用户ID
        if(userID != null) {
            // Applies the user ID cached by an earlier login, so that MAX reports carry it when
            // login came first.
            AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
            if (settings != null) {
                String user = settings.getUserIdentifier();
                if (user != userID) {
                    settings.setUserIdentifier(userID);
                }
            }
        }
    }


    /**
     * Does nothing before onSdkInitialized, or when an ad is already loaded and waiting to be
     * shown.
     */
    protected void loadRewardAD() {
        // Load a reward.
        if (rewardAD != null && !rewardAD.isReady()) {
            rewardAD.loadAd();
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);

        // register event listener
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.PLAY_REWARD_AD.toString(),this::onPlayRewardAD));
        // Both handler IDs are kept so onSDKRemove can take them off the bus.
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.ON_LOGIN_SUCCESS.toString(),this::onUserLoginSuccess));

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this.activity);
        // If consent already permits ad requests, MAX starts now; otherwise the consent flow runs
        // and the check is repeated in its callback.
        if(googleMobileAdsConsentManager.canRequestAds()) {
            initSDK(isDebug);
        } else {
            googleMobileAdsConsentManager.gatherConsent(this.activity,formError -> {
                // A form error is only logged, because canRequestAds is checked again below and
                // may still allow ads.
                if (formError != null) {
                    Log.w("ThirdSDKMaxAD", String.format("%s: %s",formError.getErrorCode(),formError.getMessage()));
                }
                if(googleMobileAdsConsentManager.canRequestAds()) {
                    initSDK(isDebug);
                } else {
                    // Without consent MAX is never started, rewardAD stays null and every play
                    // request reports not-ready; the failure goes out as an analytics event with
                    // the UMP error code and message when there are any.
                    Map<String, Object> earlyEventParams = new HashMap<>();
                    if(formError != null) {
                        earlyEventParams.put("ump_error_code", formError.getErrorCode());
                        earlyEventParams.put("ump_error_message", formError.getMessage());
                    }
                    SdkFacade.getInstance().trackEvent("ThinkingData", "google_ump_failed", earlyEventParams);
                }
                googleMobileAdsConsentManager.isPrivacyOptionsRequired();
            });
        }
    }


    @Override
    public void onAdClicked(MaxAd maxAd) {
        EventDispatcher.sendEventToNative(NativeEvent.ON_CLICK_AD.toString());
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // Reloads at once so the next play request has a fresh ad, and forwards the MAX error
        // message to native code.
        isRewarded = false;
        rewardAD.loadAd();
        EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_DISPLAY_FAIL.toString(), maxError.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_DISPLAY_START.toString());
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Starts the next load before telling native code, so a later play request can find an ad
        // ready.
        rewardAD.loadAd();

        // Relies on onUserRewarded having set the flag before the ad was hidden; otherwise the
        // showing is reported as closed without reward.
        if (isRewarded) {
            EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_REWARDED.toString());
        } else {
            EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_CLOSED.toString());
        }
        isRewarded = false;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        retryAttempt++;
        // Exponential backoff with a cap: attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6
        // or later waits 2^6 = 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow( 2, Math.min(6, retryAttempt)));

        // The retry is posted to the looper of the thread that delivered the failure callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardAD.loadAd();
            }
        }, delayMillis );
        EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_LOAD_FAIL.toString(), maxError.getMessage());
    }

    // MAX Rewarded Ad Listener
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // After a success the next run of failures starts again at a 2 s delay.
        retryAttempt = 0;
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        isRewarded = true;
    }
    // AppLovin SDK Initialization Listener
    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        this.countryCode = configuration.getCountryCode();
        SdkFacade.getInstance().trackEvent("ThinkingData", "max_init_success", new HashMap<String, Object>());
        // AppLovin SDK is initialized, configure and start loading ads.
        rewardAD = MaxRewardedAd.getInstance(AD_UNITS, activity);
        rewardAD.setListener(this);
        rewardAD.setRevenueListener(this);

        // A newly created ad is not ready, so this always starts the first load.
        loadRewardAD();
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
        // MAX revenue is passed on with the currency fixed to the US dollar, together with the
        // country, ad unit, format and placement.
        double revenue = maxAd.getRevenue();
        Map<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("country", countryCode);
        additionalParameters.put("ad_unit", maxAd.getAdUnitId());
        additionalParameters.put("ad_type", maxAd.getFormat().getLabel());
        additionalParameters.put("placement", maxAd.getPlacement());
        additionalParameters.put("ecpm_payload", "encrypt");

        AppsFlyerAdRevenue.logAdRevenue(maxAd.getNetworkName(),
                MediationNetwork.applovinmax,
                Currency.getInstance(Locale.US),
                revenue,
                additionalParameters
        );
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // The AppsFlyer ad-revenue module is set up at application creation, before any activity
        // can receive a revenue callback.
        AppsFlyerAdRevenue conf = new AppsFlyerAdRevenue.Builder(application).build();
        AppsFlyerAdRevenue.initialize(conf);
    }

    /**
     * Bus handler for a play request; it always returns 0, and the outcome reaches native code
     * only as events.
     */
    protected Integer onPlayRewardAD(JsonValue params) {
        isRewarded = false;
        if (rewardAD != null) {
            if (rewardAD.isReady()) {
                rewardAD.showAd();
            } else {
                EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_NOT_READY.toString());
            }
        } else {
            // rewardAD is null until the SDK has initialized. This starts initialization once consent
            // allows ad requests and still reports not-ready, so the caller must ask again later.
            if (googleMobileAdsConsentManager.canRequestAds()) {
                initSDK(false);
            }
            EventDispatcher.sendEventToNative(NativeEvent.ON_REWARD_AD_NOT_READY.toString());
        }

        return 0;
    }

    @Override
    public void onSDKAdd(boolean isDebug) {
        // Only delegates; the bus handlers are registered later, in onActivityCreate.
        super.onSDKAdd(isDebug);
    }

    @Override
    public void onSDKRemove(boolean isDebug) {
        super.onSDKRemove(isDebug);
        // Removes each handler by its saved ID, then clears the list so a second removal does not
        // repeat it.
        for (Long id : eventIds) {
            EventDispatcher.getInstance().offById(id);
        }
        eventIds.clear();
    }


    protected Integer onUserLoginSuccess(JsonValue params) {
        // The value is stored even when it is null, which also clears any ID cached for initSDK.
        String uid = params.getString("userID");
        userID = uid;

        if (uid != null) {
            // Applied immediately as well as cached, so a login after init also updates MAX.
            AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();

            if (settings != null) {
                settings.setUserIdentifier(uid);
            }
        }
        return 0;
    }

}
