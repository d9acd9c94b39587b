/*
 * Carries the medical advice settings, preset to an empty object rather than null, and an optional
 * header text.
 */
package epic.mychart.android.library.messages;

/**
 * Answer of getMedicalAdviceRecipients (element GetMedicalAdviceRecipientsResponse).
 */
public class MedicalAdviceRecipientsResponse {
    private MedicalAdviceSettings settings = new MedicalAdviceSettings();
    /**
     * Null when the answer has no header.
     */
    private String headerText;

    public MedicalAdviceSettings getSettings() {
        return settings;
    }

    /**
     * The header an external organization shows above the compose form.
     */
    public String getHeaderText() {
        return headerText;
    }
}
