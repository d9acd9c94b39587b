/*
 * Static helpers for null-tolerant checks and comparisons of text.
 */
package epic.mychart.android.library.utilities;

import java.util.Locale;

/**
 * Checks and normalizes text.
 */
public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isNullOrEmpty(String text) {
        // Text made only of spaces is not empty, so " " gives false.
        return text == null || text.isEmpty();
    }

    /**
     * @return the text trimmed and in lower case, "" for null, for comparisons.
     */
    public static String normalize(String text) {
        // For example, "  Foo " becomes "foo"; Locale.US keeps the result the same whatever the
        // device language.
        return text == null ? "" : text.trim().toLowerCase(Locale.US);
    }
}
