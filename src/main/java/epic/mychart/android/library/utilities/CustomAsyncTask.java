/*
 * Each send shows an optional progress dialog on the calling thread, builds the URL, and runs the
 * HTTP exchange on a shared daemon pool. It then posts the outcome back through a main-thread
 * Handler. The dialog lives in one instance field, set when shown and cleared when dismissed. The
 * public execute, post and get methods differ only in the server source, body and patient index,
 * and all of them go through send.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.ComposeCallbacks;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Sends one request to the session's server on a background thread and hands the answer to its
 * {@link AsyncCallback} on the main thread. The URL is
 * {@code <server url>/<namespace>/<method or path>}; requests are POSTed (GET for {@link #get}),
 * with the patient's local index in the {@code X-Patient-Index} header. Any answer other than HTTP
 * 200, and any failure to reach the server, becomes a {@link ServiceError} carrying the server's
 * text or the cause.
 *
 * @param <T> the answer: the response text, or the bound model for {@link #executeRest}.
 */
public class CustomAsyncTask<T> {

    /**
     * The versioned service a request is addressed to: the first segment of its path.
     */
    public enum Namespace {
        MyChart_2010_Service,
        MyChart_2011_Service,
        MyChart_2012_Service,
        MyChart_2017_Service,
        MyChart_2018_Service,
        MyChart_2019_Service;

        /**
         * @return the XML namespace of this service's requests.
         */
        public String getUri() {
            // Returns "urn:portal:services:" followed by the constant's name. The URL path uses
            // name() alone, not this value.
            return "urn:portal:services:" + name();
        }
    }

    /**
     * Writes a request body to the connection.
     */
    private interface BodyWriter {
        void write(OutputStream stream) throws IOException;
    }

    /**
     * A cached pool reuses idle threads and makes new ones when all are busy. Daemon threads don't
     * keep the process alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "CustomAsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String progressMessage;
    private final AsyncCallback<T> callback;
    /**
     * Defaults to the 2010 service. send reads this field when building the URL, so setNamespace
     * must be called before a request starts.
     */
    private Namespace namespace = Namespace.MyChart_2010_Service;
    private boolean showProgress;
    private ProgressDialog progressDialog;

    /**
     * A task without a screen: no progress is shown.
     */
    public CustomAsyncTask(AsyncCallback<T> callback) {
        this(null, null, callback);
    }

    /**
     * Shows the generic loading progress on the given screen unless {@link #setShowProgress} turns it off.
     */
    public CustomAsyncTask(Context context, AsyncCallback<T> callback) {
        this(context, null, callback);
    }

    public CustomAsyncTask(Context context, String progressMessage, AsyncCallback<T> callback) {
        this.context = context;
        this.progressMessage = progressMessage;
        this.callback = callback;
        // Progress is on by default only for an activity. The callback-only constructor passes a
        // null context, so progress stays off.
        this.showProgress = context instanceof Activity;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * POSTs an XML request to a method of the namespace.
     */
    public void executeRequest(String method, String xml, WebServer server) {
        // server must not be null; the patient index comes from the session.
        send(server.getUrl(), method, bodyOf(xml), false, SessionStore.getLocalUserIndex(), null, null);
    }

    /**
     * POSTs to a REST path of the namespace and binds the answer's rootTag element to cls
     * (see {@link ResponseParser#parse}).
     *
     * @param body null for none
     */
    public void executeRest(String path, String body, Class<T> cls, String rootTag, WebServer server) {
        send(server.getUrl(), path, bodyOf(body), false, SessionStore.getLocalUserIndex(), cls, rootTag);
    }

    /**
     * POSTs a request the caller writes itself, streamed in chunks when the caller supports it.
     */
    public void executeWithAttachments(String method, ComposeCallbacks writer, WebServer server) {
        // writer::writeRequest becomes the BodyWriter, so the caller writes straight into the
        // connection's stream.
        send(server.getUrl(), method, writer::writeRequest, writer.supportsStreaming(), SessionStore.getLocalUserIndex(), null, null);
    }

    /**
     * POSTs a body to a path of the namespace on the session's server, for the given patient.
     */
    public void post(String path, String body, int localUserIndex) {
        // Needs a server in the session. A null body still POSTs, with an empty body, because
        // bodyOf never returns null.
        send(SessionStore.getServer().getUrl(), path, bodyOf(body), false, localUserIndex, null, null);
    }

    /**
     * GETs a path of the namespace on the session's server, for the given patient.
     */
    public void get(String path, int localUserIndex) {
        // Passing no body writer is what makes request choose GET.
        send(SessionStore.getServer().getUrl(), path, null, false, localUserIndex, null, null);
    }

    private static BodyWriter bodyOf(String text) {
        // The writer is never null, even for null text. In that case it writes nothing, which
        // keeps the request a POST.
        return stream -> {
            if (text != null) {
                stream.write(text.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /**
     * @param body null sends a GET, else a POST
     * @param cls  null hands over the response text
     */
    @SuppressWarnings("unchecked")
    private void send(String serverUrl, String path, BodyWriter body, boolean chunked, int localUserIndex, Class<T> cls, String rootTag) {
        // The dialog is shown on the calling thread before the work is queued, so callers that
        // show progress must call from the main thread.
        showProgressDialog();
        final Handler main = new Handler(Looper.getMainLooper());
        // The slash is added only when missing. "base" and "base/" with path "p" both give
        // "base/MyChart_2010_Service/p" in the default namespace.
        final String url = serverUrl + (serverUrl.endsWith("/") ? "" : "/") + namespace.name() + "/" + path;
        EXECUTOR.execute(() -> {
            Object result;
            ServiceError error = null;
            try {
                String text = request(url, body, chunked, localUserIndex);
                // A null from the parser becomes an error here, so onSuccess never receives null.
                result = cls == null ? text : ResponseParser.parse(text, rootTag, cls);
                if (result == null) {
                    throw new IOException("Unreadable answer from " + path);
                }
            } catch (Exception | OutOfMemoryError e) {
                result = null;
                // OutOfMemoryError, for example from a very large answer, is wrapped in an
                // IOException because the error is built from an Exception.
                error = new ServiceError(e instanceof Exception ? (Exception) e : new IOException(e));
            }
            final Object answer = result;
            final ServiceError failure = error;
            main.post(() -> {
                dismissProgressDialog();
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onSuccess((T) answer);
                }
            });
        });
    }

    private static String request(String url, BodyWriter body, boolean chunked, int localUserIndex) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // This header is sent on every request, GET or POST.
            connection.setRequestProperty("X-Patient-Index", Integer.toString(localUserIndex));
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                if (chunked) {
                    // 0 selects the default chunk size. Without a streaming mode,
                    // HttpURLConnection buffers the whole body to learn its length.
                    connection.setChunkedStreamingMode(0);
                }
                // Closing the stream completes the body before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    body.write(out);
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String message = read(connection.getErrorStream());
                // An empty error body falls back to the status, such as "HTTP 404". Otherwise the
                // server's text becomes the error message.
                throw new IOException(message.isEmpty() ? "HTTP " + status : message);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body, and that reads as "".
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream. The text is
            // decoded as UTF-8 only after all bytes are in, so no multibyte character is split
            // across buffers.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private void showProgressDialog() {
        // Nothing is shown for a finishing activity. The dialog is indeterminate and not
        // cancelable, so only dismissProgressDialog closes it.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null,
                    progressMessage != null ? progressMessage : context.getString(R.string.wp_generic_loading), true, false);
        }
    }

    private void dismissProgressDialog() {
        // The cast holds because a dialog is only created for an Activity context. Dismissing on a
        // destroyed activity is skipped, but the field is still cleared.
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
