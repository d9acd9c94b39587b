/*
 * Stand-in of the portal server: a small local HTTP server (com.sun.net.httpserver on 127.0.0.1, free
 * port) that tests and the start command use in place of an organization's real portal server. It
 * answers from stubs/portal-data.json and the request's own values.
 */
package portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Routes {@code POST|GET /<namespace>/<method or path>} to the handler registered under
 * {@code "<namespace>/<method or path>"}. A handler's answer goes back as text/xml with HTTP 200;
 * an exception it throws goes back as HTTP 500 with the exception's message as plain text, as does
 * a path no handler serves (404).
 */
public class PortalServer {

    /**
     * Answers one request.
     */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /**
     * One request as a handler sees it.
     */
    public final class Request {
        private final String namespace;
        private final String method;
        private final String body;
        private final int patientIndex;
        private Document xml;

        Request(String namespace, String method, String body, int patientIndex) {
            this.namespace = namespace;
            this.method = method;
            this.body = body;
            this.patientIndex = patientIndex;
        }

        public String namespace() {
            return namespace;
        }

        public String method() {
            return method;
        }

        public String body() {
            return body;
        }

        /**
         * @return the body parsed (namespace aware), or null when it is empty or not XML.
         */
        public Document xml() {
            if (xml == null && !body.trim().isEmpty()) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xml = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
                } catch (Exception e) {
                    return null;
                }
            }
            return xml;
        }

        /**
         * @return the text of the first element with this local name (any namespace), or null.
         */
        public String text(String localName) {
            List<String> texts = texts(localName);
            return texts.isEmpty() ? null : texts.get(0);
        }

        /**
         * @return the texts of all elements with this local name (any namespace), in order.
         */
        public List<String> texts(String localName) {
            List<String> texts = new ArrayList<>();
            if (xml() != null) {
                NodeList nodes = xml.getElementsByTagNameNS("*", localName);
                for (int i = 0; i < nodes.getLength(); i++) {
                    texts.add(nodes.item(i).getTextContent());
                }
            }
            return texts;
        }

        /**
         * @return the elements with this local name (any namespace), in order.
         */
        public List<Element> elements(String localName) {
            List<Element> elements = new ArrayList<>();
            if (xml() != null) {
                NodeList nodes = xml.getElementsByTagNameNS("*", localName);
                for (int i = 0; i < nodes.getLength(); i++) {
                    elements.add((Element) nodes.item(i));
                }
            }
            return elements;
        }

        /**
         * The X-Patient-Index header: the index of the patient in the user's PatientAccesses.
         */
        public int patientIndex() {
            return patientIndex;
        }

        /**
         * @return the logged-in user's entry of "users", or null before a login.
         */
        public JsonObject user() {
            return loggedInUser;
        }

        /**
         * @return the logged-in user's PatientAccesses entry at {@link #patientIndex()}.
         */
        public JsonObject patient() {
            if (loggedInUser == null) {
                throw new IllegalStateException("Not logged in");
            }
            JsonArray accesses = loggedInUser.getAsJsonArray("PatientAccesses");
            if (patientIndex < 0 || patientIndex >= accesses.size()) {
                throw new IllegalArgumentException("No patient " + patientIndex);
            }
            return accesses.get(patientIndex).getAsJsonObject();
        }

        /**
         * The data file's content, shared by all requests and changed by them.
         */
        public JsonObject data() {
            return data;
        }
    }

    private static final File DATA_FILE = new File("stubs/portal-data.json");

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final JsonObject data;
    private volatile JsonObject loggedInUser;
    private HttpServer server;

    public PortalServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Registers the handler of {@code "<namespace>/<method or path>"}, replacing any earlier one.
     */
    public void handle(String key, Handler handler) {
        handlers.put(key, handler);
    }

    public JsonObject data() {
        return data;
    }

    /**
     * Registers the login and the domains' endpoints and starts listening on a free local port.
     */
    public PortalServer start() throws IOException {
        handle("MyChart_2010_Service/authenticate", this::authenticate);
        MessageEndpoints.register(this);
        MedicationEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return the base URL the app's requests go to.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The login: the body is the user name; the answer is that user's entry of "users" (JSON),
     * which from now on is the user the requests are for.
     */
    private String authenticate(Request request) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("Username").getAsString().equalsIgnoreCase(request.body().trim())) {
                loggedInUser = user.getAsJsonObject();
                return loggedInUser.toString();
            }
        }
        throw new IllegalArgumentException("Unknown user " + request.body().trim());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        int slash = path.indexOf('/');
        String namespace = slash < 0 ? path : path.substring(0, slash);
        String method = slash < 0 ? "" : path.substring(slash + 1);
        String indexHeader = exchange.getRequestHeaders().getFirst("X-Patient-Index");
        int status = 200;
        String answer;
        try {
            Request request = new Request(namespace, method, read(exchange.getRequestBody()),
                    indexHeader == null ? 0 : Integer.parseInt(indexHeader));
            Handler handler = handlers.get(namespace + "/" + method);
            if (handler == null) {
                status = 404;
                answer = "No endpoint " + path;
            } else {
                synchronized (data) {
                    answer = handler.handle(request);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "text/xml" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
