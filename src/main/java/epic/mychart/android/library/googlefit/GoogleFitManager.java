/*
 * Keeps the context, organization id and server URL given to initialize in static fields; each
 * call replaces all three.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;

/**
 * Holds what the Google Fit link of the session is set up with. Google Fit itself is not part of
 * this program.
 */
public final class GoogleFitManager {
    private static Context appContext;
    private static String orgId;
    private static String serverUrl;

    private GoogleFitManager() {
    }

    public static void initialize(Context context, String organizationId, String url) {
        // Only the application context is kept, since a static field outlives any screen.
        appContext = context.getApplicationContext();
        orgId = organizationId;
        serverUrl = url;
    }
}
