/*
 * Length filter that also shows a short toast whenever it trims input.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Caps a text at a number of characters and tells the user, with the given message, whenever
 * input was cut to fit.
 */
public class MaxLengthInputFilter extends InputFilter.LengthFilter {
    private final Context context;
    private final String message;

    public MaxLengthInputFilter(Context context, int max, String message) {
        super(max);
        this.context = context;
        this.message = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // LengthFilter returns null when the edit fits whole, and otherwise the part that fits,
        // which may be empty. Example: max 10, 8 characters present and 5 pasted: 2 are kept and
        // the toast shows.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null) {
            // Fires on every trimmed edit, so each keystroke typed at the limit shows it again.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
