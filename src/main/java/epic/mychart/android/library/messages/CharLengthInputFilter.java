/*
 * Input filter that refuses any edit reaching into a fixed-length tail of the text, by returning
 * the replaced span unchanged.
 */
package epic.mychart.android.library.messages;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the last {@code protectedLength} characters of a text (the quoted original of a reply)
 * from being changed: edits that touch them are dropped. Typing right in front of them is fine.
 */
public class CharLengthInputFilter implements InputFilter {
    private final int protectedLength;

    public CharLengthInputFilter(int protectedLength) {
        this.protectedLength = protectedLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With protectedLength 20 in a 100-character text, an edit ending past index 80 is
        // refused, and one ending at 80 or earlier goes through.
        if (dend > dest.length() - protectedLength) {
            // Keep what is there.
            return dest.subSequence(dstart, dend);
        }
        // Returning null tells Android to accept the edit as typed.
        return null;
    }
}
