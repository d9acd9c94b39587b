/*
 * Filters each edit to a text field, removing every surrogate character and showing a toast once
 * when anything was removed.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;

/**
 * Drops typed or pasted characters the server cannot store: those outside the Basic Multilingual
 * Plane (emoji and other surrogate pairs), and tells the user.
 */
public class CharacterSetInputFilter implements InputFilter {

    private final Context context;

    public CharacterSetInputFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null until the first surrogate is met. Returning null tells Android to accept the
        // source unchanged, so ordinary input is neither copied nor altered.
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c)) {
                if (kept == null) {
                    // Copies the characters before the first surrogate. For "ab", an emoji (two
                    // surrogates) and "c", the builder starts as "ab" at i=2, skips i=3, then
                    // appends 'c', giving "abc".
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        if (kept == null) {
            return null;
        }
        // Shown once per filtered edit, not once per removed character.
        Toast.makeText(context, R.string.wp_core_unsupportedcharacters, Toast.LENGTH_SHORT).show();
        return kept;
    }
}
