/*
 * Offers one static test for text that carries no visible content.
 */
package com.brivitra.patientengagement.core.utilities;

/**
 * Text checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null, empty or only white space.
     */
    public static boolean isNullOrWhiteSpace(CharSequence text) {
        if (text == null) {
            return true;
        }
        // Empty text never enters the loop and so counts as white space.
        for (int i = 0; i < text.length(); i++) {
            // Character.isWhitespace does not count non-breaking spaces, so text made only of them
            // returns false.
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
