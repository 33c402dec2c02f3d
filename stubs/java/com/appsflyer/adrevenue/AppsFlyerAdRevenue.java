// Stand-in for AppsFlyer ad revenue's com.appsflyer.adrevenue.AppsFlyerAdRevenue (not served here).
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps each logged revenue event in memory instead of sending it. */
public class AppsFlyerAdRevenue {
    private static final List<Map<String, Object>> logged = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private AppsFlyerAdRevenue() {
    }

    public static class Builder {
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
            Currency eventRevenueCurrency, Double eventRevenue, Map<String, String> nonMandatory) {
        // The event is kept rather than sent, and the four fixed keys overwrite any equal key from
        // the optional map.
        Map<String, Object> event = new HashMap<String, Object>(nonMandatory);
        event.put("monetization_network", monetizationNetwork);
        event.put("mediation_network", mediationNetwork.name());
        event.put("currency", eventRevenueCurrency.getCurrencyCode());
        event.put("revenue", eventRevenue);
        logged.add(event);
    }

    /** Test view: the events logged so far, oldest first. */
    public static List<Map<String, Object>> getLoggedRevenues() {
        return logged;
    }
}
