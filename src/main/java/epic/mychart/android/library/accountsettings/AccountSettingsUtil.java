/*
 * Exposes one account setting of the session, read from the session's feature flags through
 * SessionStore.
 */
package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Account settings of the session.
 */
public final class AccountSettingsUtil {
    private AccountSettingsUtil() {
    }

    /**
     * Whether the portal allows a secondary login (passcode or biometrics) after a SAML login.
     */
    public static boolean isSecondaryLoginSupported() {
        // The result comes entirely from SessionStore's 2018 feature check for this flag.
        return SessionStore.hasFeature2018(AuthenticateResponse.Available2018Features.SECONDARY_LOGIN_WITH_SAML);
    }
}
