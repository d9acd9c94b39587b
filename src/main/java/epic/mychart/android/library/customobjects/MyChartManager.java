package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The server the session talks to and the labels of its login.
 */
public final class MyChartManager {
    private static String serverUrl;
    private static WebServer organization;
    private static String loginIdLabel;
    private static String loginPasswordLabel;
    private static String redirectToHomeUrl;

    private MyChartManager() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * The URL of the session's server, which the web services are sent to.
     */
    public static String getUrlForWebServices() {
        return serverUrl;
    }

    public static void setOrganization(WebServer server) {
        organization = server;
    }

    public static void setLoginIdLabel(String label) {
        loginIdLabel = label;
    }

    public static void setLoginPasswordLabel(String label) {
        loginPasswordLabel = label;
    }

    public static void setRedirectToHomeUrl(String url) {
        redirectToHomeUrl = url;
    }

    /**
     * The home page the login answer points to, or null when it names none.
     */
    public static String getRedirectToHomeUrl() {
        return redirectToHomeUrl;
    }
}
