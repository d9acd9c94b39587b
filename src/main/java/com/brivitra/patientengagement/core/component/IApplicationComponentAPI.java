/*
 * Declares the app-wide contract that other components call for locale, app name and version,
 * device identity, session state, person switching, foreground and background events, network
 * status, user messages and launch. Six methods have default bodies, so implementers may skip
 * them: debug build and tablet layout default to false, user agent, org name and brand name
 * default to an empty string, and splash display defaults to true.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IApplicationComponentAPI extends IComponentAPI {
    public String getLanguageTag();

    public String getAppName(Context appContext);

    public String getAppVersion();

    public boolean isFirstRun();

    public boolean isLocked();
    public default boolean isDebugBuild() {
        return false;
    }

    public default String getUserAgent() {
        return "";
    }
    public String getDeviceId(Context appContext);
    public default String getDefaultOrgName() {
        return "";
    }
    public default String getDefaultBrandName() {
        return "";
    }
    public default boolean isTabletLayout() {
        return false;
    }

    public PatientContext getPatientContext();

    public UserContext getUserContext();

    public boolean isAuthenticated();

    public void onAppForegrounded();
    public void onAppBackgrounded();

    public void switchPerson(Context context, IPEPerson newPerson);

    public boolean isNetworkAvailable();
    public void showMessage(Context context, String message, boolean shortDuration);

    public boolean isInitialized();

    /**
     * Defaults to true, so an implementation that does not override it reports that the splash
     * should show.
     */
    public default boolean shouldShowSplash() {
        return true;
    }
    public void launchApplication(Context context);
    public void clearSession();
    public String getSessionToken();

}
