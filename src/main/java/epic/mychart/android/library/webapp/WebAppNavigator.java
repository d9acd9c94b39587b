/*
 * Opens pages of the portal's web app in whatever activity handles them. Each public method picks
 * a page URI, and open adds the patient index and sends the page to the system as a view intent.
 * Every page except a server-given redirect is built from the web-services base URL.
 */
package epic.mychart.android.library.webapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Opens pages of the portal's web app.
 */
public final class WebAppNavigator {
    private WebAppNavigator() {
    }

    /**
     * Opens the portal's home page for the patient at the index (-1: the logged-in user).
     */
    public static void openHome(Context context, int patientIndex) {
        String home = MyChartManager.getRedirectToHomeUrl();
        // A null or whitespace-only redirect falls back to the base URL with "Home" appended.
        open(context, StringUtils.isNullOrWhiteSpace(home) ? homeUrl("Home") : Uri.parse(home), patientIndex);
    }

    /**
     * Opens the home page of a user restricted to the patients they are a proxy for.
     */
    public static void openProxySubjectHome(Context context, int patientIndex) {
        open(context, homeUrl("ProxySubjectHome"), patientIndex);
    }

    private static Uri homeUrl(String path) {
        return Uri.withAppendedPath(Uri.parse(MyChartManager.getUrlForWebServices()), path);
    }

    private static void open(Context context, Uri page, int patientIndex) {
        // Adds the index as a query parameter, e.g. -1 gives "patientIndex=-1", next to any
        // parameters the page already has.
        Uri uri = page.buildUpon().appendQueryParameter("patientIndex", String.valueOf(patientIndex)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
