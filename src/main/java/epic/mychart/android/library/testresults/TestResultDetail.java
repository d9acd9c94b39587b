/*
 * Model of one test result. Its getters return stored fields, except getDate, which parses the
 * stored text on every call.
 */
package epic.mychart.android.library.testresults;

import epic.mychart.android.library.messages.MessageRecipient;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A test result as the server describes it (element TestResultDetail): name, result date
 * (yyyy-MM-ddTHH:mm:ss), whether only the day is known, who can be asked about it and the
 * organization it comes from.
 */
public class TestResultDetail {

    /**
     * The providers a question about the result can go to.
     */
    public static class RecipientList {
        private ArrayList<MessageRecipient> recipients = new ArrayList<>();

        public ArrayList<MessageRecipient> getRecipients() {
            return recipients;
        }
    }

    /**
     * Starts as an empty string rather than null.
     */
    private String name = "";
    private String date;
    private boolean dateOnly;
    /**
     * Null until set. A RecipientList itself starts with an empty list.
     */
    private RecipientList recipientList;
    private OrganizationInfo organization;

    public String getName() {
        return name;
    }

    /**
     * @return The result date, or null when none (or an unreadable one) was given.
     */
    public Date getDate() {
        if (date == null) {
            return null;
        }
        try {
            // A new formatter is created on each call. Locale.US makes the digits and pattern read
            // the same on any device, and the time is taken in the device's default time zone.
            // DateFormat.parse ignores any extra text after the seconds.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean isDateOnly() {
        return dateOnly;
    }

    public RecipientList getRecipientList() {
        return recipientList;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }
}
