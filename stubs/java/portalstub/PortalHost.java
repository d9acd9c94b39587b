/*
 * Stand-in of the host app and its login component: starts the portal server stand-in and logs a
 * user of stubs/portal-data.json in the way the login component does, so that tests and the start
 * command open the library's screens in a logged-in session.
 */
package portalstub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionStore;

public final class PortalHost {

    private static PortalServer server;

    private PortalHost() {
    }

    /**
     * @return the running server, started (with fresh data) when none runs.
     */
    public static synchronized PortalServer server() throws IOException {
        if (server == null) {
            server = new PortalServer().start();
        }
        return server;
    }

    /**
     * Logs the user in: asks the server for the login answer, reads it into the login component's
     * model and stores the session with the user's organization pointed at the server.
     */
    public static void login(Context context, String username) throws IOException {
        PortalServer portal = server();
        String answer = post(portal.getUrl() + "/MyChart_2010_Service/authenticate", username);
        Gson gson = new Gson();
        AuthenticateResponse response = gson.fromJson(answer, AuthenticateResponse.class);

        String orgId = JsonParser.parseString(answer).getAsJsonObject().get("OrgID").getAsString();
        WebServer webServer = null;
        for (JsonElement organization : portal.data().getAsJsonArray("organizations")) {
            JsonObject entry = organization.getAsJsonObject();
            if (orgId.equals(entry.get("OrgID").getAsString())) {
                webServer = gson.fromJson(entry, WebServer.class);
            }
        }
        if (webServer == null) {
            throw new IOException("No organization " + orgId);
        }
        webServer.setUrl(portal.getUrl());

        // storeLoginSession runs the post-login steps (PostLoginHelper) itself.
        SessionStore.storeLoginSession(context, response, webServer, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD);
    }

    /**
     * Runs the main looper, as the host does, while the server answers on other threads, until the
     * condition holds or about five seconds pass.
     *
     * @return whether the condition came to hold.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            if (status != 200) {
                throw new IOException("Login failed: " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
