// Stand-in for Google UMP's com.google.android.ump.UserMessagingPlatform (not served here).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Shows no form: the user answers as a test set (by default, consent given). */
public final class UserMessagingPlatform {
    static boolean testConsentGiven = true;
    static FormError testUpdateError;

    private UserMessagingPlatform() {
    }

    /**
     * Test hook: what the user answers in the form, and the error a consent info update fails
     * with (null: none). Clears any consent given earlier.
     */
    public static void setTestConsent(boolean consentGiven, FormError updateError) {
        testConsentGiven = consentGiven;
        testUpdateError = updateError;
        ConsentInformation.INSTANCE.canRequestAds = false;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.INSTANCE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.INSTANCE.canRequestAds = testConsentGiven;
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // Takes the consent-form path, resetting canRequestAds to the test answer; UMP shows its
        // own privacy options form instead.
        loadAndShowConsentFormIfRequired(activity, listener);
    }
}
