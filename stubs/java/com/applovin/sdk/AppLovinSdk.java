// Stand-in for AppLovin MAX's com.applovin.sdk.AppLovinSdk (not served here).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Initialises at once (the listener hears on the main thread); ads come from MaxRewardedAd's test setting. */
public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        // The configuration is ignored, so any SDK key initialises here, unlike the real SDK,
        // which uses it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** The stand-in has no debugger screen. */
    public void showMediationDebugger() {
        Log.d("AppLovinSdk", "mediation debugger: nothing to show in the stand-in");
    }
}
