/*
 * Carries a reply's attachment rules and header text; both stay null when the answer lacks them.
 */
package epic.mychart.android.library.messages;

/**
 * Answer of getMessageReplySettings (element GetMessageReplySettingsResponse).
 */
public class MessageReplySettingsResponse {
    private AttachmentSettings attachmentSettings;
    private String headerText;

    public AttachmentSettings getAttachmentSettings() {
        return attachmentSettings;
    }

    public String getHeaderText() {
        return headerText;
    }
}
