/*
 * Resolves theme colors and builds styled text from format string resources. Both helpers work
 * only on the Context they are given and keep no state.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Theme and styled-text helpers.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * @return the colour the context's theme gives the attribute.
     */
    public static int getColorFromAttribute(Context context, int attributeId) {
        TypedValue value = new TypedValue();
        // Resolves references through to the final value. If the theme lacks the attribute, value
        // keeps data 0, and 0 is returned.
        context.getTheme().resolveAttribute(attributeId, value, true);
        // A nonzero resourceId means the attribute points at a color resource, which is loaded
        // through ContextCompat; otherwise data holds the color literally.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /**
     * Fills the format string's placeholders %1$s, %2$s, ... with the arguments, each styled with
     * its own styles (a null row leaves that argument plain).
     */
    public static CharSequence buildStyledString(Context context, String[] arguments, int formatId, CharacterStyle[][] styles) {
        String format = context.getString(formatId);
        SpannableStringBuilder builder = new SpannableStringBuilder(format);
        for (int i = 0; i < arguments.length; i++) {
            String placeholder = "%" + (i + 1) + "$s";
            // Searches the current text each time, because earlier replacements shift later
            // positions. For "%1$s owes %2$s" with "Ann" and "$5", %2$s is found at 9 once "Ann"
            // is in. Only the first occurrence of each placeholder is replaced.
            int start = builder.toString().indexOf(placeholder);
            if (start < 0) {
                // A placeholder missing from the format skips both its argument and its styles.
                continue;
            }
            builder.replace(start, start + placeholder.length(), arguments[i]);
            if (styles != null && i < styles.length && styles[i] != null) {
                for (CharacterStyle style : styles[i]) {
                    // wrap gives each range its own span object, since setting the same span
                    // instance again would move it instead of adding it. The exclusive flags keep
                    // text later typed at either edge unstyled.
                    builder.setSpan(CharacterStyle.wrap(style), start, start + arguments[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }
}
