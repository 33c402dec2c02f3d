// Stand-in for ML Kit's com.google.mlkit.nl.languageid.LanguageIdentification (not served here).
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient(LanguageIdentificationOptions options) {
        return new LanguageIdentifier(options.confidenceThreshold);
    }
}
