/*
 * Holds the locale the logged-in server names in one static field, which applyServerLocale sets
 * and the other methods read. Until a server names a locale, everything falls back to the device's
 * default locale.
 */
package epic.mychart.android.library.utilities;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.NumberFormat;
import java.util.Locale;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The locale of the logged-in server's texts.
 */
public final class LocaleUtil {

    private static Locale serverLocale;

    private LocaleUtil() {
    }

    /**
     * Makes the server's locale the app's: its resources and the dates and numbers formatted here.
     */
    @SuppressWarnings("deprecation")
    public static void applyServerLocale(WebServer server, Resources resources) {
        String tag = server.getLocale();
        // A null or blank tag clears any locale kept from an earlier server, so getLocale falls
        // back to the device's.
        serverLocale = (tag == null || tag.trim().isEmpty()) ? null : Locale.forLanguageTag(tag);
        if (serverLocale != null) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(serverLocale);
            // Changes only the given resources; when the server names no locale they keep their
            // current configuration.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * @return the server's locale, or the device's when the server names none.
     */
    public static Locale getLocale() {
        return serverLocale != null ? serverLocale : Locale.getDefault();
    }

    /**
     * @return true when texts stored on the server (reply prefixes, quoted messages) must be in
     * English, because the server's locale is English whatever language the screen shows.
     */
    public static boolean shouldUseEnglish() {
        // Compares the language only, so "en-GB" and "en-US" both give true; with no server locale
        // the answer is false.
        return serverLocale != null && Locale.ENGLISH.getLanguage().equals(serverLocale.getLanguage());
    }

    public static NumberFormat getNumberFormat() {
        // A new formatter on each call, e.g. with a server locale of "de-DE", 1234.5 formats as
        // "1.234,5".
        return NumberFormat.getInstance(getLocale());
    }
}
