/*
 * Holds the parsed viewers answer: the viewer list, the default-viewer and confidentiality rules,
 * and the WPRs of the user and the patient. The initial values (no viewers, Hidden, Shared, empty
 * WPRs) remain when the answer leaves a value out. createViewers takes such WPRs to strip the user
 * and the patient from a viewer list.
 */
package epic.mychart.android.library.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of GetMessageViewers: who can see the patient's messages and how they are chosen.
 */
public class GetMessageViewersResponse {

    /**
     * Whether the patient may keep a message from some viewers.
     */
    public enum ConfidentialitySetting {
        /** Every viewer sees every message. */
        Shared,
        /** The patient may take viewers off a message. */
        Restrictable
    }

    /**
     * Which viewers a new message goes to by default.
     */
    public enum MessageViewerSetting {
        /** Viewers are not offered. */
        Hidden,
        /** The viewers marked IsDefault. */
        Defaults,
        /** Every viewer. */
        All
    }

    private ArrayList<MessageViewer> viewers = new ArrayList<>();
    private MessageViewerSetting viewerSetting = MessageViewerSetting.Hidden;
    private ConfidentialitySetting confidentialitySetting = ConfidentialitySetting.Shared;
    /**
     * Empty rather than null, so they can be handed to createViewers as they are.
     */
    private String userWpr = "";
    private String patientWpr = "";

    /**
     * The viewers given with a message (null gives none), without the user and the patient, who
     * always see their own messages.
     */
    public static ArrayList<MessageViewer> createViewers(List<MessageViewer> viewers, String userWpr, String patientWpr) {
        // Always a new list, empty for null input and in the input's order; the input list is only
        // read.
        ArrayList<MessageViewer> result = new ArrayList<>();
        if (viewers != null) {
            for (MessageViewer viewer : viewers) {
                // Each viewer is tested against both WPRs by ViewerUtil.isSelf, and those it
                // reports are left out.
                if (!ViewerUtil.isSelf(viewer, userWpr, patientWpr)) {
                    result.add(viewer);
                }
            }
        }
        return result;
    }

    public ArrayList<MessageViewer> getViewers() {
        return viewers;
    }

    public MessageViewerSetting getViewerSetting() {
        return viewerSetting;
    }

    public ConfidentialitySetting getConfidentialitySetting() {
        return confidentialitySetting;
    }

    public String getUserWpr() {
        return userWpr;
    }

    public String getPatientWpr() {
        return patientWpr;
    }
}
