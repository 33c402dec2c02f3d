// Stand-in for ML Kit's com.google.mlkit.nl.translate.TranslatorOptions (not served here).
package com.google.mlkit.nl.translate;

/** A source and target language; equal options mean the same translator. */
public class TranslatorOptions {
    private final String sourceLanguage;
    private final String targetLanguage;

    private TranslatorOptions(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatorOptions
                && ((TranslatorOptions) o).sourceLanguage.equals(sourceLanguage)
                && ((TranslatorOptions) o).targetLanguage.equals(targetLanguage);
    }

    @Override
    public int hashCode() {
        return sourceLanguage.hashCode() * 31 + targetLanguage.hashCode();
    }

    public static class Builder {
        private String sourceLanguage;
        private String targetLanguage;

        public Builder setSourceLanguage(String sourceLanguage) {
            this.sourceLanguage = sourceLanguage;
            return this;
        }

        public Builder setTargetLanguage(String targetLanguage) {
            this.targetLanguage = targetLanguage;
            return this;
        }

        public TranslatorOptions build() {
            return new TranslatorOptions(sourceLanguage, targetLanguage);
        }
    }
}
