// Stand-in for AppsFlyer ad revenue's com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork (not served here).
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax
}
