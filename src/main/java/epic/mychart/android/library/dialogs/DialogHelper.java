/*
 * Builds and shows an AlertDialog with a message, an optional title and one positive button. The
 * resource overload turns IDs into strings and hands off to the string overload, which connects
 * the optional callback to both the button and the dialog's dismissal.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * Shows simple one-button alerts.
 */
public final class DialogHelper {

    /**
     * Told about the alert's button and its dismissal.
     */
    public interface DialogCallback {
        void onButtonClick(DialogInterface dialog, int button);

        void onDismiss(DialogInterface dialog);
    }

    private DialogHelper() {
    }

    /**
     * @param titleId  0 for no title
     * @param buttonId 0 for the generic OK
     * @param callback may be null
     */
    public static void show(Context context, int titleId, int messageId, int buttonId, DialogCallback callback) {
        // A titleId of 0 becomes null, which the string overload treats as no title; a buttonId of
        // 0 falls back to the generic OK text.
        show(context, titleId != 0 ? context.getString(titleId) : null, context.getString(messageId),
                context.getString(buttonId != 0 ? buttonId : R.string.wp_generic_ok), callback);
    }

    /**
     * @param title empty or null for no title
     */
    public static void show(Context context, String title, String message, String button, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(button, (dialog, which) -> {
            if (callback != null) {
                callback.onButtonClick(dialog, which);
            }
        });
        // The dismiss listener is only added when there is a callback. A button tap reaches
        // onButtonClick first, and then onDismiss as the AlertDialog closes.
        if (callback != null) {
            builder.setOnDismissListener(callback::onDismiss);
        }
        builder.show();
    }
}
