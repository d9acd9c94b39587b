/*
 * Picks which offered viewers a new message goes to, and turns the chosen ones into the request
 * value. Both paths filter with isSelf, so the user, the patient and any viewer without a WPR are
 * never listed or sent. toRequestValue also drops any chosen viewer whose WPR matches none of the
 * offered list, as checked by contains. The class has only static methods.
 */
package epic.mychart.android.library.messages;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for the viewers of a new message.
 */
public class ViewerUtil {

    private ViewerUtil() {
    }

    /**
     * A viewer with a null WPR counts as self, so it is left out everywhere these rules apply.
     */
    static boolean isSelf(MessageViewer viewer, String userWpr, String patientWpr) {
        String wpr = viewer.getWpr();
        return wpr == null || wpr.equals(userWpr) || wpr.equals(patientWpr);
    }

    /**
     * The viewers a new message goes to unless the patient changes it: none when viewers are
     * hidden, every viewer when messages can't be kept from anyone or the setting says all, else
     * those marked as default. The user and the patient are never listed.
     *
     * @param context The screen asking (the rule reads nothing from it).
     */
    @SuppressWarnings("unused")
    public static List<MessageViewer> getDefaultViewers(Context context, List<MessageViewer> viewers,
            GetMessageViewersResponse.MessageViewerSetting viewerSetting,
            GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting,
            String userWpr, String patientWpr) {
        List<MessageViewer> result = new ArrayList<>();
        // A null viewer setting is treated like Hidden, so nothing is preselected.
        if (viewers == null || viewerSetting == null || viewerSetting == GetMessageViewersResponse.MessageViewerSetting.Hidden) {
            return result;
        }
        // Any confidentiality setting other than Restrictable, null included, selects every
        // viewer. Only Restrictable together with a setting other than All falls back to each
        // viewer's default flag.
        boolean all = viewerSetting == GetMessageViewersResponse.MessageViewerSetting.All
                || confidentialitySetting != GetMessageViewersResponse.ConfidentialitySetting.Restrictable;
        for (MessageViewer viewer : viewers) {
            if (!isSelf(viewer, userWpr, patientWpr) && (all || viewer.isDefault())) {
                result.add(viewer);
            }
        }
        return result;
    }

    /**
     * The Viewers value of a send request: the WPRs of the chosen viewers, comma separated. Empty
     * when no viewers were offered.
     */
    public static String toRequestValue(List<MessageViewer> chosen, List<MessageViewer> allViewers, String userWpr, String patientWpr) {
        StringBuilder value = new StringBuilder();
        // A null chosen list also gives the empty value.
        if (chosen == null || allViewers == null) {
            return "";
        }
        for (MessageViewer viewer : chosen) {
            if (isSelf(viewer, userWpr, patientWpr) || !contains(allViewers, viewer)) {
                continue;
            }
            // The comma goes before every WPR but the first, so viewers A and B give "A,B" with no
            // trailing comma.
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(viewer.getWpr());
        }
        return value.toString();
    }

    /**
     * Viewers match by WPR only, and a null WPR on either side never matches.
     */
    static boolean contains(List<MessageViewer> viewers, MessageViewer viewer) {
        for (MessageViewer other : viewers) {
            if (other.getWpr() != null && other.getWpr().equals(viewer.getWpr())) {
                return true;
            }
        }
        return false;
    }
}
