// Stand-in for ML Kit's com.google.mlkit.nl.languageid.LanguageIdentifier (not served here).
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/**
 * Tells the language from the text's script: kana ja, Hangul ko, Han zh, Cyrillic ru, Arabic ar,
 * Greek el, Hebrew he, Thai th, Devanagari hi, Latin en (less sure: it is shared by many
 * languages); no letters give "und".
 */
public class LanguageIdentifier {
    private final float confidenceThreshold;

    LanguageIdentifier(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    public Task<String> identifyLanguage(String text) {
        IdentifiedLanguage language = identify(text);
        return Tasks.forResult(language.getConfidence() >= confidenceThreshold ? language.getLanguageTag() : "und");
    }

    public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
        // Always one candidate, unfiltered by the threshold; ML Kit lists every language whose
        // confidence passes it.
        return Tasks.forResult(Collections.singletonList(identify(text)));
    }

    private static IdentifiedLanguage identify(String text) {
        String tag = "und";
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int c = text.codePointAt(i);
            if (!Character.isLetter(c)) {
                continue;
            }
            switch (Character.UnicodeScript.of(c)) {
                case HIRAGANA:
                case KATAKANA:
                    return new IdentifiedLanguage("ja", 1f);
                case HANGUL:
                    return new IdentifiedLanguage("ko", 1f);
                case HAN:
                    tag = "zh"; // kana further on still makes it Japanese
                    break;
                case CYRILLIC:
                    return new IdentifiedLanguage("ru", 1f);
                case ARABIC:
                    return new IdentifiedLanguage("ar", 1f);
                case GREEK:
                    return new IdentifiedLanguage("el", 1f);
                case HEBREW:
                    return new IdentifiedLanguage("he", 1f);
                case THAI:
                    return new IdentifiedLanguage("th", 1f);
                case DEVANAGARI:
                    return new IdentifiedLanguage("hi", 1f);
                case LATIN:
                    if (tag.equals("und")) {
                        tag = "en";
                    }
                    break;
                default:
                    break;
            }
        }
        // Latin text always scores 0.5 whatever its words, unlike ML Kit's model: en at the
        // default threshold, und above it.
        return new IdentifiedLanguage(tag, tag.equals("en") ? 0.5f : 1f);
    }
}
