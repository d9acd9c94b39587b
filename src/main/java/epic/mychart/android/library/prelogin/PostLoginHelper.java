/*
 * Static steps run once a login's answer is in the session: restoring the server and its theme,
 * passing on the patient accesses, restarting inactivity tracking and setting the affiliate
 * branding flag.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.timer.InactivityTimer;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The steps after a login's answer is stored in the session.
 */
public final class PostLoginHelper {
    /**
     * Set to true by loadAffiliateBranding. Nothing here resets it, so it stays set for the life
     * of the process.
     */
    private static boolean affiliateBrandingLoaded;

    private PostLoginHelper() {
    }

    /**
     * Puts the server, which storing the login cleared, back into the session, makes its colors
     * the current theme and opens the preferences.
     */
    public static void onServerLoaded(Context context, WebServer server) {
        // This must come first, because the theme on the next line reads its colors from the
        // session's server.
        SessionStore.setServer(context, server);
        ContextProvider.getInstance().setCurrentTheme(SessionStore.getServerColors());
        PreferenceStore.initialize(context);
    }

    /**
     * Hands the patients the user can access to the session.
     */
    public static void onUserLoaded(WebServer server, AuthenticateResponse user) {
        // A null user or a null access list leaves the session's accesses as they were.
        if (user != null && user.getPatientAccesses() != null) {
            SessionStore.setPatientAccesses(user.getPatientAccesses());
        }
    }

    /**
     * The user becomes active with the completed login.
     */
    public static void onLoginComplete() {
        InactivityTimer.reset();
    }

    /**
     * Marks that the screens show the branding of the affiliated organizations.
     */
    public static void loadAffiliateBranding() {
        affiliateBrandingLoaded = true;
    }
}
