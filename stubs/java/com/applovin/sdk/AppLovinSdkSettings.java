// Stand-in for AppLovin MAX's com.applovin.sdk.AppLovinSdkSettings (not served here).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
