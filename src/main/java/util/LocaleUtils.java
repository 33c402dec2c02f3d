package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Makes the locale the default and applies it to the context's resources.
     */
    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The locale of the context's resources (the default locale when no context is given).
     */
    public static Locale getAppLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The app locale as a language tag, e.g. "en-US".
     */
    public static String getLanguage(Context context) {
        return getAppLocale(context).toLanguageTag();
    }
}
