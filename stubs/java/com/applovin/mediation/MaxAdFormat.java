// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAdFormat (not served here).
package com.applovin.mediation;

public class MaxAdFormat {
    /**
     * The real class has more formats.
     */
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
