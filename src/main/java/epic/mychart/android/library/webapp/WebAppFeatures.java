/*
 * Decides whether the session uses the web app, from the kind of user and the features the session
 * store holds.
 */
package epic.mychart.android.library.webapp;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Which features the portal's web app serves.
 */
public final class WebAppFeatures {
    private WebAppFeatures() {
    }

    /**
     * The web app serves the session when the organization enables it; a user who is not a
     * patient has no native screens and always uses it.
     */
    public static boolean isWebAppEnabled(boolean isNonPatientUser) {
        // For a user who is not a patient the check short-circuits, so the session store is not
        // consulted.
        return isNonPatientUser || SessionStore.hasFeature2019(AuthenticateResponse.Available2019Features.WEB_APP);
    }
}
