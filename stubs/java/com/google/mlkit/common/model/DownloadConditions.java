// Stand-in for ML Kit's com.google.mlkit.common.model.DownloadConditions (not served here).
package com.google.mlkit.common.model;

/** The stand-in's downloads complete at once, whatever the conditions. */
public class DownloadConditions {
    private DownloadConditions() {
    }

    public static class Builder {
        public Builder requireWifi() {
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
