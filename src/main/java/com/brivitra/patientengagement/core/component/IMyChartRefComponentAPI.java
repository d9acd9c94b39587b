/*
 * Declares the login and app-shell contract: launching login and sign-up, secondary login methods,
 * saved usernames and login state, phonebook loading, theme, locale and localized strings, date
 * parsing, permissions, and Intents or Views for settings, links, sign-up, login and deep links.
 * loadPhonebookEntries reports its list asynchronously through a web-service complete listener,
 * while getPhonebookEntries and isPhonebookLoaded return their values directly.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface IMyChartRefComponentAPI extends IComponentAPI {
    /**
     * Four secondary login kinds, returned as a list by getSecondaryLoginMethods for a given
     * Context.
     */
    public enum SecondaryLoginMethod {
        PASSCODE,
        BIOMETRIC,
        TOUCHID,
        FACEID
    }
    void launchLogin(Context appContext);
    void launchSignUp(Context appContext);
    Intent createLinkIntent(PatientContext patientContext, Context context, String sourceComponent, String linkTitle, boolean isExternalLink);

    boolean isFaceIdAvailable();
    boolean isPasscodeSet();
    boolean canUseBiometrics(Context context);
    void setBiometricEnabled(boolean isEnabled);
    /**
     * isInitialized and clearSession also appear with identical signatures on the application
     * interface, so a class that implements both interfaces satisfies each pair with a single
     * method.
     */
    boolean isInitialized();
    boolean isSecondaryLoginEnabled();
    Intent createSecondaryLoginIntent(Context appContext);
    List<SecondaryLoginMethod> getSecondaryLoginMethods(Context appContext);
    String getLoginTitle(Context context);
    String getLoginMessage(Context context);
    boolean isAutoLoginEnabled();
    void setLoginFlag(String flag, boolean value);
    void resetLoginState();
    void saveLoginState(String fullOrgName, String username, boolean isAutoLoginEnabled);
    /**
     * isFullName is a Boolean wrapper, so null may be passed as well as true or false.
     */
    String getOrgDisplayName(String nameCriteria, Boolean isFullName);

    List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries();
    void loadPhonebookEntries(Context appContext, OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> completeListener);

    boolean isPhonebookLoaded();

    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry selectedOrg);

    IPETheme getTheme();

    Context getAppContext();

    void clearSession();

    Locale getLocale();
    /**
     * Used when an implementation does not override it; it returns the BCP 47 tag for US English.
     */
    default String getDefaultLocaleTag() {
        return "en-US";
    }

    String getEnvironmentName(boolean isShortVersion);

    void storeUsernameHint(String hint, String daOrgName);

    List<String> getSavedUsernames();
    void removeSavedUsername(String username);

    Locale getCurrentLocale();

    String getLocalizedString(String key, boolean hideText);

    /**
     * Returns a raw AsyncTask, so callers get no typed result through this signature.
     */
    AsyncTask startAsyncLogin(String userName, String pass);

    Date parseDate(String dateText);

    /**
     * Returns a boolean and reports completion of the prominent disclosures through the passed
     * callback.
     */
    boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted prominentDisclosuresCompleted);

    boolean isSignedIn();

    void onLoginRequired(Context context);

    Intent createSignUpIntent(PatientContext patientContext, Context context, String previousComponent, String organizationCodeName, String organizationDisplayName, String linkTitle);

    Intent createSettingsIntent(PatientContext patientContext, Context appContext, String previousComponent);

    /**
     * Takes fourteen positional arguments, including four adjacent booleans from focusOnPassword
     * to isSignedIn, so swapping two of them still compiles.
     */
    View createLoginView(Context context, String currentCodeName, String currentDisplayName, String languageTag, String supportUrl, String username, boolean focusOnPassword, boolean isRootOfUnlockedLogin, boolean isTemporaryLockActive, boolean isSignedIn, String loginMessage, boolean canLaunchSignup, String biometricName, String primaryLoginStatus);

    Intent createIntentForDeepLink(Context appContext, IDeepLink deepLink);
}
