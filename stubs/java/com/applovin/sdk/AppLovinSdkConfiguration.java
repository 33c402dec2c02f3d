// Stand-in for AppLovin MAX's com.applovin.sdk.AppLovinSdkConfiguration (not served here).
package com.applovin.sdk;

import java.util.Locale;

/** What the SDK learned at start: here the device's country. */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
