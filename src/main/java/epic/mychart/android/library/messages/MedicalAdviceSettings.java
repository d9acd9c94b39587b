/*
 * Groups what a medical advice compose screen needs: main and additional recipients, subject
 * choices and attachment rules.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.Category;

import java.util.ArrayList;

/**
 * Recipients, subjects and attachment rules for a new medical advice message.
 */
public class MedicalAdviceSettings {
    /**
     * The three lists start empty rather than null.
     */
    private ArrayList<MessageRecipient> recipients = new ArrayList<>();
    private ArrayList<MessageRecipient> additionalRecipients = new ArrayList<>();
    private ArrayList<Category> subjects = new ArrayList<>();
    /**
     * No initializer: null until set, so callers check it before asking about attachments.
     */
    private AttachmentSettings attachmentSettings;

    public ArrayList<MessageRecipient> getRecipients() {
        return recipients;
    }

    public ArrayList<MessageRecipient> getAdditionalRecipients() {
        return additionalRecipients;
    }

    public ArrayList<Category> getSubjects() {
        return subjects;
    }

    public AttachmentSettings getAttachmentSettings() {
        return attachmentSettings;
    }
}
