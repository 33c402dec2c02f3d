// Stand-in for Google UMP's com.google.android.ump.ConsentInformation (not served here).
package com.google.android.ump;

import android.app.Activity;

/**
 * The user's consent state. An update fails with the error a test set
 * ({@link UserMessagingPlatform#setTestConsent}); ads may be requested once the form gave consent.
 */
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final ConsentInformation INSTANCE = new ConsentInformation();

    boolean canRequestAds;
    PrivacyOptionsRequirementStatus privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    /** Privacy options are required for users in the EEA (here: the debug geography asked for). */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (UserMessagingPlatform.testUpdateError != null) {
            onFailure.onConsentInfoUpdateFailure(UserMessagingPlatform.testUpdateError);
            return;
        }
        boolean eea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        // Leaves canRequestAds alone, so only the form call sets it, whereas UMP lets a user who
        // needs no consent request ads right after this update.
        privacyOptionsStatus = eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }
}
