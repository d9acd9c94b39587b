/*
 * Static helpers that turn a recipient or a viewer list into display text.
 */
package epic.mychart.android.library.messages;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;

import java.util.List;

/**
 * Texts built from message parts.
 */
public class MessageTextUtil {

    private MessageTextUtil() {
    }

    /**
     * The name a quoted message shows for its sender.
     */
    public static String getRecipientName(MessageRecipient recipient) {
        // A null recipient and a null name both give "", so a quote never shows the word null.
        return recipient == null || recipient.getName() == null ? "" : recipient.getName();
    }

    /**
     * The viewers' names as a list, or a "none" text for no viewers.
     */
    public static String getViewerNames(Context context, List<MessageViewer> viewers) {
        if (viewers == null || viewers.isEmpty()) {
            return context.getString(R.string.wp_compose_viewers_none);
        }
        StringBuilder names = new StringBuilder();
        for (MessageViewer viewer : viewers) {
            // The separator goes only between names: three viewers give A, separator, B,
            // separator, C, with none at either end.
            if (names.length() > 0) {
                // The separator comes from CustomStrings, so it may differ between setups.
                names.append(CustomStrings.get(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
            }
            names.append(viewer.getName());
        }
        return names.toString();
    }
}
