// Stand-in of the portal server: the message endpoints (recipients, subjects, topics, viewers,
// attachment rules, sending). It answers from the "messages" part of stubs/portal-data.json and
// the request's own values, checks what is sent and keeps sent messages in memory for tests.
package portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * register clears the kept messages and binds each endpoint path to a handler. Every handler first
 * resolves the organization, from the request's IsExternal and OrgID or else the logged-in user,
 * and fails with an exception when the data has no such organization. The read endpoints build
 * their reply XML from that organization's JSON by string concatenation, with element escaping the
 * text. Both send endpoints go through send, which gathers the request's fields by local element
 * name and checks them against the same data. It keeps the message only when every check passes
 * and answers true or false.
 */
public final class MessageEndpoints {

    /** An attachment as it arrived: decoded bytes, extension and label. */
    public record SentAttachment(String fileType, String label, byte[] data) {
    }

    /** A message the stand-in accepted: the request's fields by element name, and attachments. */
    public record SentMessage(String method, Map<String, String> fields, List<SentAttachment> attachments) {
        public String field(String name) {
            return fields.get(name);
        }
    }

    private static final List<SentMessage> SENT = Collections.synchronizedList(new ArrayList<>());

    private MessageEndpoints() {
    }

    /** The messages accepted since the server started, oldest first. */
    public static List<SentMessage> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void register(PortalServer server) {
        SENT.clear();
        server.handle("MyChart_2010_Service/medicalAdviceRecipients",
                request -> "<MedicalAdviceSettings>" + settingsXml(organization(request)) + "</MedicalAdviceSettings>");
        server.handle("MyChart_2019_Service/getMedicalAdviceRecipients", request -> {
            JsonObject org = organization(request);
            return "<GetMedicalAdviceRecipientsResponse><Settings>" + settingsXml(org) + "</Settings>"
                    + element("HeaderText", text(org, "headerText")) + "</GetMedicalAdviceRecipientsResponse>";
        });
        server.handle("MyChart_2011_Service/message/replySettings",
                request -> attachmentSettingsXml(organization(request)));
        server.handle("MyChart_2019_Service/getMessageReplySettings", request -> {
            JsonObject org = organization(request);
            return "<GetMessageReplySettingsResponse>" + attachmentSettingsXml(org)
                    + element("HeaderText", text(org, "headerText")) + "</GetMessageReplySettingsResponse>";
        });
        server.handle("MyChart_2019_Service/GetCustomerServiceSettings", request -> {
            JsonObject org = organization(request);
            StringBuilder xml = new StringBuilder("<CustomerServiceSettings><Topics>");
            for (JsonElement topic : array(org, "topics")) {
                xml.append("<CustomerServiceTopic>").append(element("ID", text(topic.getAsJsonObject(), "id")))
                        .append(element("Name", text(topic.getAsJsonObject(), "name"))).append("</CustomerServiceTopic>");
            }
            return xml.append("</Topics></CustomerServiceSettings>").toString();
        });
        server.handle("MyChart_2017_Service/GetMessageViewers", request -> {
            JsonObject viewers = viewers(organization(request), request);
            StringBuilder xml = new StringBuilder("<GetMessageViewersResponse><Viewers>");
            for (JsonElement viewer : array(viewers, "list")) {
                JsonObject v = viewer.getAsJsonObject();
                xml.append("<MessageViewer>").append(element("WPR", text(v, "wpr"))).append(element("Name", text(v, "name")))
                        .append(element("IsDefault", String.valueOf(v.has("isDefault") && v.get("isDefault").getAsBoolean())))
                        .append("</MessageViewer>");
            }
            return xml.append("</Viewers>").append(element("ViewerSetting", text(viewers, "setting")))
                    .append(element("ConfidentialitySetting", text(viewers, "confidentiality")))
                    .append(element("UserWPR", text(viewers, "userWpr"))).append(element("PatientWPR", text(viewers, "patientWpr")))
                    .append("</GetMessageViewersResponse>").toString();
        });
        server.handle("MyChart_2010_Service/SendMessage",
                request -> send("SendMessage", request, new ArrayList<>()));
        server.handle("MyChart_2011_Service/sendMessageWithAttachments", request -> {
            List<SentAttachment> attachments = new ArrayList<>();
            for (Element attachment : elements(request.xml().getDocumentElement(), "Attachment")) {
                attachments.add(new SentAttachment(value(attachment, "FileType"), value(attachment, "Label"),
                        Base64.getDecoder().decode(value(attachment, "Base64Data"))));
            }
            return send("sendMessageWithAttachments", request, attachments);
        });
    }

    /**
     * Checks a message and keeps it when it is right: a subject and a body; customer service (14)
     * with no To and a known topic; a reply (-1) to a thread that still takes replies; any other
     * message to one of the organization's recipients, with a known subject ID naming its subject;
     * viewers and attachments within the organization's rules.
     */
    private static String send(String method, PortalServer.Request request, List<SentAttachment> attachments) throws Exception {
        JsonObject messages = messages(request.data());
        Document xml = request.xml();
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : new String[]{"To", "ReplyTo", "Subject", "Body", "MessageType", "ParentMessageID", "Confidential",
                "Viewers", "SubjectID", "TopicID", "EncMsgInfo", "IsExternal", "OrgID"}) {
            fields.put(name, value(xml, name));
        }
        JsonObject org = organization(request);
        String to = fields.get("To");
        boolean ok = !fields.get("Subject").isBlank() && !fields.get("Body").isBlank();
        switch (fields.get("MessageType")) {
            case "14":
                JsonArray topics = array(org, "topics");
                ok &= to.isEmpty() && (topics.isEmpty() || find(topics, "id", fields.get("TopicID")) != null);
                break;
            case "-1":
                String parent = fields.get("ParentMessageID");
                ok &= !to.isEmpty() && !parent.isEmpty() && find(array(messages, "closedThreads"), null, parent) == null;
                break;
            default:
                ok &= find(array(org, "recipients"), "id", to) != null || find(array(org, "additionalRecipients"), "id", to) != null;
                String subjectId = fields.get("SubjectID");
                if (!subjectId.isEmpty()) {
                    JsonObject subject = find(array(org, "subjects"), "id", subjectId);
                    ok &= subject != null && text(subject, "name").equals(fields.get("Subject"));
                }
        }
        if (!fields.get("Viewers").isEmpty()) {
            JsonArray known = array(viewers(org, request), "list");
            for (String wpr : fields.get("Viewers").split(",")) {
                ok &= find(known, "wpr", wpr) != null;
            }
        }
        JsonObject rules = org.has("attachments") ? org.getAsJsonObject("attachments") : new JsonObject();
        ok &= attachments.size() <= (rules.has("maxAttachments") ? rules.get("maxAttachments").getAsInt() : 0);
        for (SentAttachment attachment : attachments) {
            String type = attachment.fileType().toLowerCase(Locale.US);
            boolean image = find(array(rules, "imageExtensions"), null, type) != null;
            boolean video = find(array(rules, "videoExtensions"), null, type) != null;
            long limit = image ? rules.get("maxImageSize").getAsLong() : video ? rules.get("maxVideoSize").getAsLong() : 0;
            ok &= attachment.data().length > 0 && attachment.data().length <= limit;
        }
        if (ok) {
            SENT.add(new SentMessage(method, Collections.unmodifiableMap(fields), Collections.unmodifiableList(attachments)));
        }
        return "<" + method + "Response>" + element(method + "Result", String.valueOf(ok)) + "</" + method + "Response>";
    }

    private static JsonObject messages(JsonObject data) {
        return data.getAsJsonObject("messages");
    }

    /**
     * The organization a request names (IsExternal true with an OrgID), else the logged-in user's.
     */
    private static JsonObject organization(PortalServer.Request request) throws Exception {
        JsonObject organizations = messages(request.data()).getAsJsonObject("organizations");
        Document xml = request.xml();
        String orgId = xml != null && "true".equals(value(xml, "IsExternal")) ? value(xml, "OrgID")
                : request.user() != null ? request.user().get("OrgID").getAsString() : "";
        if (!organizations.has(orgId)) {
            throw new Exception("Unknown organization " + orgId);
        }
        return organizations.getAsJsonObject(orgId);
    }

    /**
     * The viewer rules of the request's patient (the organization's "viewers" by patient account),
     * with the setting for the request code when the rules name one; without rules none are offered.
     */
    private static JsonObject viewers(JsonObject org, PortalServer.Request request) {
        JsonObject all = org.has("viewers") ? org.getAsJsonObject("viewers") : new JsonObject();
        String patientWpr = text(request.patient(), "AccountID");
        JsonObject rules = all.has(patientWpr) ? all.getAsJsonObject(patientWpr).deepCopy() : new JsonObject();
        String code = request.xml() == null ? "" : value(request.xml(), "RequestCode");
        if (rules.has("settingByCode") && rules.getAsJsonObject("settingByCode").has(code)) {
            rules.add("setting", rules.getAsJsonObject("settingByCode").get(code));
        }
        if (!rules.has("setting")) {
            rules.addProperty("setting", "Hidden");
        }
        if (!rules.has("confidentiality")) {
            rules.addProperty("confidentiality", "Shared");
        }
        rules.addProperty("userWpr", text(request.user(), "AccountID"));
        rules.addProperty("patientWpr", patientWpr);
        return rules;
    }

    private static String settingsXml(JsonObject org) {
        return recipientsXml("Recipients", array(org, "recipients")) + recipientsXml("AdditionalRecipients", array(org, "additionalRecipients"))
                + categoriesXml(array(org, "subjects")) + attachmentSettingsXml(org);
    }

    private static String recipientsXml(String name, JsonArray recipients) {
        StringBuilder xml = new StringBuilder("<" + name + ">");
        for (JsonElement recipient : recipients) {
            JsonObject r = recipient.getAsJsonObject();
            xml.append("<MessageRecipient>").append(element("ID", text(r, "id"))).append(element("Key", text(r, "key")))
                    .append(element("Name", text(r, "name"))).append(element("PhotoUrl", text(r, "photoUrl")))
                    .append(element("IsPcp", String.valueOf(r.has("pcp") && r.get("pcp").getAsBoolean()))).append("</MessageRecipient>");
        }
        return xml.append("</").append(name).append(">").toString();
    }

    private static String categoriesXml(JsonArray subjects) {
        StringBuilder xml = new StringBuilder("<Subjects>");
        for (JsonElement subject : subjects) {
            xml.append("<Category>").append(element("ID", text(subject.getAsJsonObject(), "id")))
                    .append(element("Name", text(subject.getAsJsonObject(), "name"))).append("</Category>");
        }
        return xml.append("</Subjects>").toString();
    }

    private static String attachmentSettingsXml(JsonObject org) {
        JsonObject rules = org.has("attachments") ? org.getAsJsonObject("attachments") : new JsonObject();
        StringBuilder xml = new StringBuilder("<AttachmentSettings>");
        for (String name : new String[]{"maxAttachments", "maxImageSize", "maxVideoSize"}) {
            xml.append(element(name, rules.has(name) ? rules.get(name).getAsString() : "0"));
        }
        for (String name : new String[]{"imageExtensions", "videoExtensions"}) {
            xml.append("<").append(name).append(">");
            for (JsonElement extension : array(rules, name)) {
                xml.append(element("string", extension.getAsString()));
            }
            xml.append("</").append(name).append(">");
        }
        return xml.append("</AttachmentSettings>").toString();
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /**
     * The entry whose key (or, with key null, whose own text) is value; null when none.
     */
    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement entry : array) {
            String text = key == null ? entry.getAsString() : text(entry.getAsJsonObject(), key);
            if (text.equalsIgnoreCase(value)) {
                return key == null ? new JsonObject() : entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static String value(Document xml, String name) {
        return xml == null ? "" : value(xml.getDocumentElement(), name);
    }

    /**
     * Text of the first element below parent with the local name, "" when none.
     */
    private static String value(Element parent, String name) {
        List<Element> found = elements(parent, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent();
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList all = parent.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node node = all.item(i);
            String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst("^.*:", "");
            if (local.equals(name)) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static String element(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }
}
