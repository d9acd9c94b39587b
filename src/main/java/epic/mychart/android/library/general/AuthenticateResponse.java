/*
 * Adapts the authentication library's login model to the app's person and user interfaces. Almost
 * every getter passes straight through to the wrapped response; only the Community consent status
 * is converted. The nested enums name single bits of the yearly feature masks that the getFeatures
 * methods return. For example, PROVIDER_PHOTOS is 1L << 3, which is 8, and is set when
 * getFeatures2016() & 8 is nonzero.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.session.IPEUser;

import java.util.List;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.utilities.CommunityUtil;

/**
 * The logged-in user of the session, read from the login answer.
 */
public class AuthenticateResponse implements IWPPerson, IPEUser {
    /**
     * Feature bits of the 2014 features mask.
     */
    public enum Available2014Features {
        /**
         * The lone semicolon ends an empty constant list, which Java requires before an enum can
         * declare a field and a constructor.
         */
        ;
        private final long value;

        Available2014Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2015Features {
        ;
        private final long value;

        Available2015Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2016Features {
        /**
         * 1L << 3 is 8. The shift is done on a long, so bits up to 63 fit the long masks.
         */
        PROVIDER_PHOTOS(1L << 3);

        private final long value;

        Available2016Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2017Features {
        /**
         * 1L << 2 is 4, tested against getFeatures2017().
         */
        MESSAGE_VIEWERS(1L << 2),
        /**
         * 1L << 5 is 32, in the same 2017 mask.
         */
        MED_LEVEL_COMMENTS(1L << 5);

        private final long value;

        Available2017Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2018Features {
        /**
         * 1L << 4 is 16, tested against getFeatures2018().
         */
        SECONDARY_LOGIN_WITH_SAML(1L << 4);

        private final long value;

        Available2018Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2019Features {
        /**
         * Each 2019 constant is one bit: 1, 2 and 4 here, then 64 for WEB_APP, all tested against
         * getFeatures2019().
         */
        MO_MEDICATIONS(1L),
        H2GActions(1L << 1),
        H2GAffiliateBranding(1L << 2),
        WEB_APP(1L << 6);

        private final long value;

        Available2019Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2020Features {
        ;
        private final long value;

        Available2020Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2021Features {
        ;
        private final long value;

        Available2021Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2022Features {
        ;
        private final long value;

        Available2022Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * The fully qualified name is needed because the wrapped model has the same simple name as
     * this class.
     */
    private final com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response;
    private boolean reauthenticating;

    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response) {
        this.response = response;
    }

    public void setReauthenticating(boolean reauthenticating) {
        this.reauthenticating = reauthenticating;
    }

    @Override
    public String getAccountId() {
        // The identity getters required by the interfaces return the wrapped values unchanged.
        return response.getAccountId();
    }

    @Override
    public String getName() {
        return response.getName();
    }

    public String getUsername() {
        return response.getUsername();
    }

    public boolean isPatient() {
        return response.isPatient();
    }

    public boolean isRestrictedToProxySubjectAccess() {
        return response.isRestrictedToProxySubjectAccess();
    }

    public boolean isProxyNoticeSuppressed() {
        return response.isProxyNoticeSuppressed();
    }

    public List<String> getTags() {
        return response.getTags();
    }

    public List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> getPatientAccesses() {
        return response.getPatientAccesses();
    }

    public SessionTicket getSessionTicket() {
        return response.getSessionTicket();
    }

    public String getCsrfToken() {
        return response.getCsrfToken();
    }

    public String getRedirectToHomeUrl() {
        return response.getRedirectToHomeUrl();
    }

    public String getTermsConditions() {
        return response.getTermsConditions();
    }

    /**
     * The user's Community consent, or null when the answer has none.
     */
    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        Integer value = response.getCommunityConsentStatus();
        // Checking for null first means fromValue is only called with a real value, and a missing
        // status comes back as null instead of being unboxed.
        return value == null ? null : CommunityUtil.CommunityConsentStatus.fromValue(value);
    }

    public boolean canRefillRx() {
        return response.canRefillRx();
    }

    public long getFeatures2011() {
        // The masks are returned unchanged; test them with the matching enum's getValue().
        return response.getFeatures2011();
    }

    public long getFeatures2012() {
        return response.getFeatures2012();
    }

    public long getFeatures2013() {
        return response.getFeatures2013();
    }

    public long getFeatures2014() {
        return response.getFeatures2014();
    }

    public long getFeatures2015() {
        return response.getFeatures2015();
    }

    public long getFeatures2016() {
        return response.getFeatures2016();
    }

    public long getFeatures2017() {
        return response.getFeatures2017();
    }

    public long getFeatures2018() {
        return response.getFeatures2018();
    }

    public long getFeatures2019() {
        return response.getFeatures2019();
    }

    public long getFeatures2020() {
        return response.getFeatures2020();
    }

    public long getFeatures2021() {
        return response.getFeatures2021();
    }

    public long getFeatures2022() {
        return response.getFeatures2022();
    }

    public boolean shouldShowNonProductionWarning() {
        return response.shouldShowNonProductionWarning();
    }

    public boolean isFinlandEnv() {
        return response.isFinlandEnv();
    }

    public boolean isUsingBluetoothBeacons() {
        return response.isUsingBluetoothBeacons();
    }

    public boolean requiresCopyrightLink() {
        return response.requiresCopyrightLink();
    }

    public String getStatus() {
        return response.getStatus();
    }

    public boolean isAllowed() {
        return response.isAllowed();
    }

    public boolean isTrusted() {
        return response.isTrusted();
    }

    public String getMaskedEmail() {
        return response.getMaskedEmail();
    }

    public String getMaskedPhone() {
        return response.getMaskedPhone();
    }

    public int getSessionTimeout() {
        return response.getSessionTimeout();
    }

    public int getKeepAliveInterval() {
        return response.getKeepAliveInterval();
    }
}
