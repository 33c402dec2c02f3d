// Stand-in for ML Kit's com.google.mlkit.nl.translate.TranslateLanguage (not served here).
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;

public final class TranslateLanguage {
    /** The languages on-device translation supports. */
    private static final List<String> LANGUAGES = Arrays.asList(("af ar be bg bn ca cs cy da de el en eo es et fa fi"
            + " fr ga gl gu he hi hr ht hu id is it ja ka kn ko lt lv mk mr ms mt nl no pl pt ro ru sk sl sq sv sw ta"
            + " te th tl tr uk ur vi zh").split(" "));

    private TranslateLanguage() {
    }

    /** The supported language of a BCP-47 tag, or null. */
    public static String fromLanguageTag(String languageTag) {
        return LANGUAGES.contains(languageTag) ? languageTag : null;
    }
}
