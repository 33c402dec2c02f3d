package com.obreza.sdk;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/** Manages user consent and the privacy options form. */
public class GoogleMobileAdsConsentManager {
    private final ConsentInformation consentInformation;
    private static GoogleMobileAdsConsentManager instance;
    /** Private constructor - set the consent information. */
    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }
    /** Singleton, to manage a single user consent form for the app. */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        // Not synchronized. The first caller's context builds the instance, and later contexts are
        // ignored.
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }
    /** Whether ads can be requested with the current consent status. */
    public boolean canRequestAds() {
        // Reflects the stored consent status, which can come from a previous session before
        // gatherConsent finishes.
        return consentInformation.canRequestAds();
    }
    /** Interface for when consent is obtained, or an error occurs. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }
    /** interface to gather consent from the user and call a completion handler. */
    public void gatherConsent(
            Activity activity,
            OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        // The listener is called exactly once per gatherConsent: after the form step when the
        // update succeeds, or with the request error when it fails. A null FormError means no
        // error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        loadAndShowError -> {
                            // consent has been collected, either:
                            // 1) the form wasn't needed
                            // 2) the form rendered
                            // 3) there was an error which is returned in the callback
                            onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                        }
                ),
                requestConsentError -> {
                    // consent gathering failed
                    onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
                });
    }
    /** Whether a privacy options entry point is required. */
    public boolean isPrivacyOptionsRequired() {
        // When this is true, the app must offer an entry point to showPrivacyOptionsForm.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    /** Helper method to start the privacy options form. */
    public void showPrivacyOptionsForm(
            Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }
}
