/*
 * Declares the authentication contract: phonebook entries that describe organizations a user can
 * sign in to, a login request value object, restricted access tokens keyed by a token type, and
 * two-factor enrollment, authentication and opt-in. Restricted-token work reports back through
 * listener callbacks, and two-factor information loads asynchronously through the web-service
 * complete and error listeners. Favorited organizations are read and written as whole lists.
 * Callers pick a RestrictedAccessTokenType, create or recreate a token for an org, then log in
 * with it or remove it from the device alone or from both device and server.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IAuthenticationComponentAPI extends IComponentAPI {
    /**
     * One organization entry; getters that take a Context need one to produce their color and icon
     * values, and the select, open-login and open-details actions also run against a
     * caller-supplied Context.
     */
    public interface IPhonebookEntry {
        public String getKey();
        public String getOrgId();
        public String getCode();
        public String getDomain();
        public String getName();

        public String getLoginUrl();
        public String getMyChartBrandName();
        public String getOrganizationName();
        public String getWebsiteName();
        public String getDisplayName();
        /**
         * Display name is the only text property here with a setter, so it is the one text value
         * callers may overwrite after the entry exists.
         */
        public void setDisplayName(String displayName);
        public String getDescription();

        public Bitmap getLogo();

        public boolean isMyChartEnabled();
        public boolean isLoginEnabled();
        public boolean isSupported(Context context);
        public boolean isHidden();

        public int getTextColor(Context context);
        public int getColorResId(Context context);
        public int getSecondaryColor(Context context);

        public void onSelected(Context context);
        public void openLogin(Context context);
        public void openDetails(Context context);

        public void refresh();
        public void setFavorite(boolean favorite);
        public boolean isPreferred();
        public boolean isSelected();

        public String getTitle();
        public String getSubtitle();
        public String getAddress();
        public String getLocation();
        public String getUrl();
        public String getLoginIdLabel();

        public int getIconResId(Context context);
        /**
         * The wildcard return type lets implementations return any collection of strings, and the
         * compiler rejects adding any non-null element through this reference.
         */
        public Collection<? extends String> getLinkedOrgIds();

        public boolean isRestricted();
    }

    /**
     * Value object whose fields are assigned only in the constructors and read through getters; it
     * has no setters.
     */
    public static class LoginRequest {
        private IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;
        private String username;
        private String password;
        private boolean rememberMe;
        /**
         * Biometric flag; the five-argument constructor always sets it to false.
         */
        private boolean biometric;

        public enum AuthType {
            PASSWORD,
            DEVICE_TOKEN,
            TOKEN,
            OAUTH_TOKEN
        }

        /**
         * Supplied by the caller; neither constructor checks it against the other fields, so it is
         * stored exactly as given, null included.
         */
        private AuthType authType;

        public LoginRequest(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, String username, String password, AuthType authType, boolean rememberMe, boolean biometric) {
            this.phonebookEntry = phonebookEntry;
            this.username = username;
            this.password = password;
            this.authType = authType;
            this.rememberMe = rememberMe;
            this.biometric = biometric;
        }

        /**
         * Overload for non-biometric logins; it repeats the assignments of the six-argument
         * constructor instead of delegating, so any new field must be set in both.
         */
        public LoginRequest(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, String username, String password, AuthType authType, boolean rememberMe) {
            this.phonebookEntry = phonebookEntry;
            this.username = username;
            this.password = password;
            this.authType = authType;
            this.rememberMe = rememberMe;
            this.biometric = false;
        }

        public AuthType getAuthType() {
            return authType;
        }

        public String getPassword() {
            return password;
        }

        public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry() {
            return phonebookEntry;
        }

        public String getUsername() {
            return username;
        }

        public boolean isRememberMe() {
            return rememberMe;
        }

        public boolean isBiometric() {
            return biometric;
        }
    }

    /**
     * Token kinds with an integer code; the Gson SerializedName annotation maps the JSON string
     * "2" to PreloginCovidStatus.
     */
    enum RestrictedAccessTokenType {
        @SerializedName("2")
        PreloginCovidStatus(2);


        /**
         * Integer code returned by getValue and matched by fromValue; for PreloginCovidStatus it
         * is 2.
         */
        private int _value;

        private RestrictedAccessTokenType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear scan over values(): fromValue(2) returns PreloginCovidStatus, and any unmatched
         * code such as 0 returns null, so callers must check for null.
         */
        public static RestrictedAccessTokenType fromValue(int value) {
            for (RestrictedAccessTokenType item : RestrictedAccessTokenType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Member interfaces and enums declared inside an interface are implicitly public and static,
     * so the missing modifier here changes nothing.
     */
    interface IRestrictedAccessToken {
        public String getOrgId();

        public boolean hasValues();
        public String getUsername();
    }

    /**
     * Callback for loginWithRestrictedAccessToken: success delivers a PatientContext and failure
     * delivers an error string.
     */
    public interface IRestrictedAccessTokenLoginListener {
        void onLoginSuccess(PatientContext patientContext);
        void onError(String error);
    }

    /**
     * Callback for createRestrictedAccessToken and recreateRestrictedAccessTokenIfNeeded; success
     * carries no payload.
     */
    public interface ICreateRestrictedAccessTokenListener {
        void onSuccess();

        void onError(String error);
    }

    /**
     * The two-factor Intent and Fragment builders each take an ITwoFactorInformation, the same
     * type loadTwoFactorInformation delivers.
     */
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);
    public Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation);
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation twoFactorInformation);
    /**
     * Asynchronous: the result arrives through completeListener typed to ITwoFactorInformation and
     * failures arrive through errorListener, so nothing is returned directly.
     */
    public void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation> completeListener, OnWebServiceErrorListener errorListener);

    /**
     * Because it extends Serializable, every non-transient field of an implementation must also be
     * serializable, or Java serialization throws NotSerializableException.
     */
    public interface ITwoFactorInformation extends Serializable {
        boolean isOptedIn();

        boolean allowOptIn();
    }

    /**
     * Favorites are replaced as a whole list through setFavoritedOrgs rather than added or removed
     * one at a time.
     */
    public List<IPhonebookEntry> getFavoritedOrgs();
    public void setFavoritedOrgs(List<IPhonebookEntry> favorites);

    /**
     * The outcome comes back only through listener: onLoginSuccess with a PatientContext, or
     * onError with a message.
     */
    public void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                               IPETheme currentTheme, IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener listener);

    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, ICreateRestrictedAccessTokenListener listener);

    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, ICreateRestrictedAccessTokenListener listener);

    //true if there is a restricted access token for the specific org
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String orgId);

    /**
     * Looked up by token type alone, unlike hasRestrictedAccessToken, which also takes an orgId;
     * the token reports its own org through getOrgId.
     */
    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType);

    /**
     * Three levels of teardown follow: clear the current restricted session, remove a token from
     * the device, or remove it from device and server; only the last one takes a UserContext.
     */
    void clearCurrentRestrictedAccessSession();
    void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType);

    void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext userContext);

    String getSamlToken();
    IPEOrganization getCurrentRestrictedAccessOrganization();
    boolean hasCurrentRestrictedAccessSession();

    boolean supportsTwoFactorOptIn(UserContext userContext);
}
