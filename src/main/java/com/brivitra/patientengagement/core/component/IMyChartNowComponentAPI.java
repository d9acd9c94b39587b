/*
 * Declares a feature contract with access checks, fragment factories, a URL and query-string
 * builder, an enabled flag and a patient/encounter switcher. Activity data loads asynchronously:
 * loadMyChartNowActivities reports activity keys or an HTTP error code to
 * OnMyChartNowActivitiesLoaded, and getActivityCount and getItemFeedTheme take those same keys.
 * loadMyChartNowStatus delivers a String through a web-service complete listener. The switcher
 * exposes its current MyChartNowSwitcherContext and Fragment, and
 * OnMyChartNowContextSwitchListener reports each change of context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.Map;

public interface IMyChartNowComponentAPI extends IComponentAPI {
    /**
     * Only two contexts exist, Patient and Encounter, so any context switch moves between these
     * two.
     */
    public enum MyChartNowSwitcherContext {
        Patient,
        Encounter
    }

    void refreshMyChartNow();

    CharSequence getMyChartNowTitle(Context context, String title);

    ComponentAccessResult getMyChartNowAccess(PatientContext patientContext);

    Fragment createMyChartNowFragment(PatientContext patientContext, String newPageTitle, boolean hasTranslatedTitle);

    Fragment createMyChartNowFragmentForPatient(PatientContext patientContext);

    interface OnMyChartNowContextSwitchListener {
        void onContextSwitched(MyChartNowSwitcherContext switcherContext);
    }

    IMyChartNowSwitcher createSwitcher(EncounterContext encounterContext, String sourceComponent);

    Fragment createMyChartNowHomeFragment(PatientContext patientContext);

    /**
     * Takes the same Map of URL variables that createMyChartNowIntent accepts.
     */
    String buildQueryString(Map<String, String> urlVariables);

    Intent createMyChartNowIntent(Context context, Map<String, String> urlVariables);

    interface IMyChartNowSwitcher {
        MyChartNowSwitcherContext getSwitcherContext();
        Fragment getFragment();
    }

    String getMyChartNowUrl();

    void setMyChartNowEnabled(boolean enabled);

    boolean isMyChartNowAvailable();

    void loadMyChartNowStatus(Context appContext, PatientContext patientContext, String orgId, OnWebServiceCompleteListener<String> success);

    interface OnMyChartNowActivitiesLoaded {
        void myChartNowActivitiesLoaded(List<String> activityKeys);
        /**
         * The error path carries only an int HTTP code and no message text.
         */
        void myChartNowActivitiesError(int httpCode);
    }

    /**
     * The result is delivered through listener.
     */
    void loadMyChartNowActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded listener);

    /**
     * Takes an activity key as a String, the same type listed by getActivityTypes and passed to
     * myChartNowActivitiesLoaded.
     */
    int getActivityCount(String activityKey);

    List<String> getActivityTypes();

    Fragment createMyChartNowListFragment(PatientContext patientContext);

    /**
     * Theme values for one activity key, returned by getItemFeedTheme; padding and corner radius
     * come back in dp, so views must convert them to pixels using the display density.
     */
    interface IMyChartNowItemFeedTheme {
        int getPrimaryColor();
        int getSecondaryColor();
        int getIconResId(Context context);
        Drawable getIconDrawable(Context context);
        int getTextColor();

        int getStrokeColor(Context context);

        int getPaddingDp();

        int getCornerRadiusDp();
    }

    IMyChartNowItemFeedTheme getItemFeedTheme(String activityKey);

    void launchMyChartNow(Context context, EncounterContext encounterContext, String sourceComponent);
}
