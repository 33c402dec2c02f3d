// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerConversionListener (not served here).
package com.appsflyer;

/** The install-attribution callbacks; the project passes none. */
public interface AppsFlyerConversionListener {
}
