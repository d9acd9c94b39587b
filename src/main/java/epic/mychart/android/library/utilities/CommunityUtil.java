/*
 * Maps the server's consent number to an enum and sets up an organization's icon view.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.widget.ImageView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Community (records shared with other organizations) helpers.
 */
public final class CommunityUtil {
    /**
     * The user's consent to sharing records through Community, by the server's value.
     */
    public enum CommunityConsentStatus {
        NoStatus(0),
        Accepted(1),
        Declined(2);

        private final int value;

        CommunityConsentStatus(int value) {
            this.value = value;
        }

        /**
         * The status with the server's value; NoStatus for a value the app does not know.
         */
        public static CommunityConsentStatus fromValue(int value) {
            // A linear search over the three constants. For example, 2 gives Declined, while 7 is
            // unknown and gives NoStatus, the same as 0.
            for (CommunityConsentStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return NoStatus;
        }
    }

    private CommunityUtil() {
    }

    /**
     * Shows the organization's icon, described by its name, in the view.
     */
    public static void loadOrganizationIcon(Context context, OrganizationInfo organization, ImageView view) {
        // Every organization gets the same drawable and only the description changes. organization
        // must not be null.
        view.setImageResource(R.drawable.wp_session_org_icon);
        view.setContentDescription(organization.getName());
    }
}
