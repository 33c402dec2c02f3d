// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxRewardedAd (not served here).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded ad unit with no ad network behind it: a load finds an ad only if a test said so
 * ({@link #setTestAd}), else fails with "No fill" (204). Showing runs displayed, revenue paid,
 * rewarded (if the test said the user watches to the end) and hidden. Listeners hear on the main
 * thread.
 */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private static boolean testFilled;
    private static boolean testRewarded;
    private static double testRevenue;

    /** Test hook: whether loads find an ad, whether its viewer earns the reward, and its revenue (USD). */
    public static void setTestAd(boolean filled, boolean rewarded, double revenue) {
        testFilled = filled;
        testRewarded = rewarded;
        testRevenue = revenue;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        // Fill and revenue are fixed when loadAd is called, so a later setTestAd call changes only
        // the next load.
        final boolean filled = testFilled;
        final MaxAd ad = filled ? newAd(testRevenue) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    loadedAd = ad;
                    listener.onAdLoaded(ad);
                } else {
                    listener.onAdLoadFailed(adUnitId, new MaxError() {
                        @Override
                        public String getMessage() {
                            return "No fill";
                        }
                    });
                }
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        // The reward setting is read at show time, and all callbacks run in one posted task, where
        // the real ad raises them as the user watches and closes it.
        final boolean rewarded = testRewarded;
        // The ad is cleared at once, so isReady turns false and a new load is needed before the
        // next show.
        loadedAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (rewarded) {
                    listener.onUserRewarded(ad, new MaxReward() {
                    });
                }
                listener.onAdHidden(ad);
            }
        });
    }

    private MaxAd newAd(final double revenue) {
        return new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public MaxAdFormat getFormat() {
                return MaxAdFormat.REWARDED;
            }

            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public String getPlacement() {
                return null;
            }

            @Override
            public double getRevenue() {
                return revenue;
            }
        };
    }
}
