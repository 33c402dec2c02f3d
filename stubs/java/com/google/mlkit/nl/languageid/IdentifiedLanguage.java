// Stand-in for ML Kit's com.google.mlkit.nl.languageid.IdentifiedLanguage (not served here).
package com.google.mlkit.nl.languageid;

/** A candidate language with its confidence. */
public final class IdentifiedLanguage {
    private final String languageTag;
    private final float confidence;

    IdentifiedLanguage(String languageTag, float confidence) {
        this.languageTag = languageTag;
        this.confidence = confidence;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public float getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return languageTag + "(" + confidence + ")";
    }
}
