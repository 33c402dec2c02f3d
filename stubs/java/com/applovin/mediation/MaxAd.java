// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAd (not served here).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    String getPlacement();

    double getRevenue();
}
