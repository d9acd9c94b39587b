/*
 * Stand-in of the portal server: the medication refill endpoints and the card payment (billing)
 * service behind them. Answers from the "medications" and "billing" sections of
 * stubs/portal-data.json and the request's values. The card payment stand-in declines every
 * payment unless a test calls approvePayments(true).
 */
package portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class MedicationEndpoints {

    private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static volatile boolean approvePayments;
    private static int confirmationCounter = 1000;

    private MedicationEndpoints() {
    }

    /**
     * Lets the billing stand-in approve card payments (tests only); it declines them otherwise.
     */
    public static void approvePayments(boolean approve) {
        approvePayments = approve;
    }

    static void register(PortalServer server) {
        server.handle("MyChart_2012_Service/medication/medications", MedicationEndpoints::medications);
        // Older servers answer the patient's pharmacies by GET; the 2018 service narrows them to the posted medications.
        server.handle("MyChart_2012_Service/medication/preferredpharmacies", MedicationEndpoints::pharmacies);
        server.handle("MyChart_2018_Service/medication/preferredpharmacies", MedicationEndpoints::pharmacies);
        server.handle("MyChart_2012_Service/medication/refillpaymentinformation", MedicationEndpoints::paymentInformation);
        server.handle("MyChart_2012_Service/medication/refillRequest", MedicationEndpoints::refill);
        server.handle("MyChart_2012_Service/billing/storedcards", MedicationEndpoints::storedCards);
    }

    private static JsonObject section(PortalServer.Request request) {
        return request.data().getAsJsonObject("medications");
    }

    private static JsonObject patientRecord(PortalServer.Request request) {
        JsonObject patient = section(request).getAsJsonObject("patients").getAsJsonObject(request.patient().get("AccountID").getAsString());
        if (patient == null) {
            throw new IllegalArgumentException("No medication record for this patient");
        }
        return patient;
    }

    private static JsonObject pharmacy(PortalServer.Request request, String id) {
        for (JsonElement pharmacy : section(request).getAsJsonArray("pharmacies")) {
            if (pharmacy.getAsJsonObject().get("id").getAsString().equals(id)) {
                return pharmacy.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject medication(JsonObject patient, String orderId) {
        for (JsonElement medication : patient.getAsJsonArray("medications")) {
            if (medication.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return medication.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No medication " + orderId);
    }

    private static String medications(PortalServer.Request request) {
        StringBuilder xml = new StringBuilder("<MedicationsResponse><Medications>");
        for (JsonElement medication : patientRecord(request).getAsJsonArray("medications")) {
            writeMedication(request, xml, medication.getAsJsonObject());
        }
        return xml.append("</Medications></MedicationsResponse>").toString();
    }

    /**
     * The patient's pharmacies; with posted medication ids only those that can fill all of them,
     * and with the pickup-time requirement only those that take a pickup time.
     */
    private static String pharmacies(PortalServer.Request request) {
        JsonObject settings = section(request).getAsJsonObject("settings");
        boolean pickupTimeOnly = settings.get("requiresPickupTimePharmacies").getAsBoolean();
        List<String> orderIds = request.texts("string");
        StringBuilder xml = new StringBuilder("<PreferredPharmaciesResponse><Pharmacies>");
        for (JsonElement id : patientRecord(request).getAsJsonArray("pharmacies")) {
            JsonObject pharmacy = pharmacy(request, id.getAsString());
            boolean fillsAll = true;
            for (String orderId : orderIds) {
                fillsAll &= !contains(pharmacy.getAsJsonArray("cannotFill"), orderId);
            }
            if (fillsAll && (!pickupTimeOnly || pharmacy.get("allowsPickupTime").getAsBoolean())) {
                writePharmacy(xml, pharmacy);
            }
        }
        xml.append("</Pharmacies>");
        for (String name : new String[]{"allowsFreeTextPharmacy", "allowsPickupTime", "includesFillPharmacies",
                "requiresPickupTimePharmacies", "note"}) {
            element(xml, name, settings.get(name).getAsString());
        }
        return xml.append("</PreferredPharmaciesResponse>").toString();
    }

    /**
     * Prices of the posted orders at the pharmacy; the card is authorized for the total plus the
     * pharmacy's hold.
     */
    private static String paymentInformation(PortalServer.Request request) {
        JsonObject pharmacy = pharmacy(request, request.text("PharmacyID"));
        if (pharmacy == null) {
            throw new IllegalArgumentException("Unknown pharmacy");
        }
        StringBuilder xml = new StringBuilder("<RefillPaymentInformationResponse><Orders>");
        for (String orderId : request.texts("OrderID")) {
            xml.append("<MedRefillOrder>");
            element(xml, "OrderID", orderId);
            BigDecimal price = price(pharmacy, orderId);
            if (price != null) {
                element(xml, "Amount", price.toPlainString());
            }
            xml.append("</MedRefillOrder>");
        }
        xml.append("</Orders>");
        BigDecimal total = total(pharmacy, request.texts("OrderID"));
        element(xml, "TotalAmount", total.toPlainString());
        element(xml, "AuthorizedAmount", authorized(pharmacy, total).toPlainString());
        return xml.append("</RefillPaymentInformationResponse>").toString();
    }

    private static BigDecimal price(JsonObject pharmacy, String orderId) {
        JsonElement price = pharmacy.getAsJsonObject("prices").get(orderId);
        return price == null ? null : price.getAsBigDecimal();
    }

    private static BigDecimal total(JsonObject pharmacy, List<String> orderIds) {
        BigDecimal total = BigDecimal.ZERO;
        for (String orderId : orderIds) {
            BigDecimal price = price(pharmacy, orderId);
            total = price == null ? total : total.add(price);
        }
        return total;
    }

    private static BigDecimal authorized(JsonObject pharmacy, BigDecimal total) {
        return total.signum() > 0 ? total.add(pharmacy.get("authorizationHold").getAsBigDecimal()) : BigDecimal.ZERO;
    }

    /**
     * Places the refill: checks the medications are unchanged since the app read them, the pickup
     * time against the pharmacy, takes the card payment when an amount is sent, then marks the
     * medications requested and records the request.
     */
    private static String refill(PortalServer.Request request) throws ParseException {
        JsonObject patient = patientRecord(request);
        List<Element> orders = request.elements("MedicationForRefill");
        String pharmacyId = request.text("PharmacyID");
        JsonObject pharmacy = pharmacyId.isEmpty() ? null : pharmacy(request, pharmacyId);
        String pharmacyName = pharmacy != null ? pharmacy.get("name").getAsString() : request.text("PharmacyName");
        if (pharmacy == null && (!pharmacyId.isEmpty() || pharmacyName.trim().isEmpty())) {
            throw new IllegalArgumentException("Unknown pharmacy");
        }

        List<String> orderIds = new ArrayList<>();
        List<JsonObject> changed = new ArrayList<>();
        for (Element order : orders) {
            String orderId = childText(order, "OrderID");
            orderIds.add(orderId);
            JsonObject medication = medication(patient, orderId);
            if (!medication.get("lastUpdateInstant").getAsString().equals(childText(order, "LastUpdateInstant"))) {
                changed.add(medication);
            }
        }
        StringBuilder xml = new StringBuilder("<MedicationRefillResponse>");
        if (!changed.isEmpty()) {
            element(xml, "Result", "MedicationChanged");
            xml.append("<OriginalMedications>");
            for (JsonObject medication : changed) {
                writeMedication(request, xml, medication);
            }
            return xml.append("</OriginalMedications></MedicationRefillResponse>").toString();
        }

        String pickupProblem = pharmacy == null ? null : checkPickup(request, pharmacy, request.text("Date"), request.text("Time"));
        if (pickupProblem != null) {
            element(xml, "Result", pickupProblem);
            return xml.append("</MedicationRefillResponse>").toString();
        }

        String amount = request.text("Amount");
        if (amount != null && new BigDecimal(amount).signum() > 0) {
            String status = pay(request, pharmacy, orderIds, new BigDecimal(amount), xml);
            if (!"Approved".equals(status)) {
                element(xml, "Result", "PaymentNotCompleted");
                return xml.append("</MedicationRefillResponse>").toString();
            }
        }

        String instant = Instant.now().toString();
        JsonArray orderRecords = new JsonArray();
        xml.append("<AffectedMedications>");
        for (Element order : orders) {
            JsonObject medication = medication(patient, childText(order, "OrderID"));
            medication.addProperty("refillRequested", true);
            medication.addProperty("refillStatus", "Refill requested");
            medication.addProperty("refillDetails", "Sent to " + pharmacyName);
            medication.addProperty("lastUpdateInstant", instant);
            writeMedication(request, xml, medication);
            JsonObject record = new JsonObject();
            record.addProperty("orderId", medication.get("orderId").getAsString());
            record.addProperty("comment", childText(order, "Comment"));
            orderRecords.add(record);
        }
        xml.append("</AffectedMedications>");

        JsonObject requestRecord = new JsonObject();
        requestRecord.addProperty("patient", request.patient().get("AccountID").getAsString());
        requestRecord.add("orders", orderRecords);
        for (String name : new String[]{"PharmacyID", "PharmacyName", "Date", "Time", "Comments", "DeliveryMethod", "Amount"}) {
            requestRecord.addProperty(name, request.text(name));
        }
        if (!section(request).has("requests")) {
            section(request).add("requests", new JsonArray());
        }
        section(request).getAsJsonArray("requests").add(requestRecord);
        element(xml, "Result", "Success");
        return xml.append("</MedicationRefillResponse>").toString();
    }

    /**
     * @return null when the pharmacy can have the refill ready then, else the result naming why not.
     * Date and time come as the app shows them, in the organization's locale; a date without a time
     * asks for that day.
     */
    private static String checkPickup(PortalServer.Request request, JsonObject pharmacy, String date, String time) throws ParseException {
        if (date == null || date.isEmpty()) {
            return null;
        }
        Locale locale = Locale.forLanguageTag(organization(request).get("Locale").getAsString());
        boolean withTime = time != null && !time.isEmpty();
        Calendar pickup = Calendar.getInstance(locale);
        pickup.setTime(DateFormat.getDateInstance(DateFormat.SHORT, locale).parse(date));
        if (withTime) {
            Calendar clock = Calendar.getInstance(locale);
            clock.setTime(DateFormat.getTimeInstance(DateFormat.SHORT, locale).parse(time));
            pickup.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            pickup.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        } else {
            pickup.set(Calendar.HOUR_OF_DAY, 23);
            pickup.set(Calendar.MINUTE, 59);
        }
        long earliest = System.currentTimeMillis() + pharmacy.get("leadMinutes").getAsLong() * 60_000L;
        if (pickup.getTimeInMillis() < earliest) {
            return "PickupTimeTooSoon";
        }
        int minute = pickup.get(Calendar.HOUR_OF_DAY) * 60 + pickup.get(Calendar.MINUTE);
        boolean open = contains(pharmacy.getAsJsonArray("days"), String.valueOf(pickup.get(Calendar.DAY_OF_WEEK)))
                && (!withTime || (minute >= minutes(pharmacy.get("open").getAsString())
                && minute < minutes(pharmacy.get("close").getAsString())));
        return open ? null : "PickupTimeOutsideWorkingHours";
    }

    private static JsonObject organization(PortalServer.Request request) {
        String orgId = request.user().get("OrgID").getAsString();
        for (JsonElement organization : request.data().getAsJsonArray("organizations")) {
            if (organization.getAsJsonObject().get("OrgID").getAsString().equals(orgId)) {
                return organization.getAsJsonObject();
            }
        }
        throw new IllegalStateException("No organization " + orgId);
    }

    private static int minutes(String clock) {
        String[] parts = clock.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * The billing service: charges the card for the refill when the amount is the refill's total at
     * the pharmacy and the card is the patient's for the pharmacy's payment organization. Writes the
     * PaymentResponse and returns its status.
     */
    private static String pay(PortalServer.Request request, JsonObject pharmacy, List<String> orderIds, BigDecimal amount, StringBuilder xml) {
        String status;
        String confirmation = null;
        if (pharmacy == null || amount.compareTo(total(pharmacy, orderIds)) != 0) {
            status = "Undefined";
        } else if (card(request, pharmacy.get("paymentOrganizationId").getAsString(), request.text("CardID")) == null || !approvePayments) {
            status = "Declined";
        } else {
            status = "Approved";
            confirmation = "RX" + (++confirmationCounter);
            JsonObject payment = new JsonObject();
            payment.addProperty("patient", request.patient().get("AccountID").getAsString());
            payment.addProperty("cardId", request.text("CardID"));
            payment.addProperty("amount", amount);
            payment.addProperty("confirmationNumber", confirmation);
            request.data().getAsJsonObject("billing").getAsJsonArray("payments").add(payment);
        }
        xml.append("<PaymentResponse>");
        element(xml, "ResultStatus", status);
        if (confirmation != null) {
            element(xml, "ConfirmationNumber", confirmation);
        }
        xml.append("</PaymentResponse>");
        return status;
    }

    private static JsonObject card(PortalServer.Request request, String paymentOrganizationId, String cardId) {
        for (JsonObject card : cards(request, paymentOrganizationId)) {
            if (card.get("cardId").getAsString().equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    private static List<JsonObject> cards(PortalServer.Request request, String paymentOrganizationId) {
        List<JsonObject> cards = new ArrayList<>();
        JsonArray patientCards = request.data().getAsJsonObject("billing").getAsJsonObject("cards")
                .getAsJsonArray(request.patient().get("AccountID").getAsString());
        if (patientCards != null) {
            for (JsonElement card : patientCards) {
                if (card.getAsJsonObject().get("paymentOrganizationId").getAsString().equals(paymentOrganizationId)) {
                    cards.add(card.getAsJsonObject());
                }
            }
        }
        return cards;
    }

    private static String storedCards(PortalServer.Request request) {
        StringBuilder xml = new StringBuilder("<StoredCardsResponse><Cards>");
        for (JsonObject card : cards(request, request.text("PaymentOrganizationID"))) {
            xml.append("<CreditCard>");
            for (String name : new String[]{"cardId", "cardType", "lastDigits", "nameOnCard", "expirationMonth", "expirationYear"}) {
                element(xml, name, card.get(name).getAsString());
            }
            xml.append("</CreditCard>");
        }
        return xml.append("</Cards></StoredCardsResponse>").toString();
    }

    private static void writeMedication(PortalServer.Request request, StringBuilder xml, JsonObject medication) {
        xml.append("<Medication>");
        for (String name : new String[]{"orderId", "name", "commonName", "lastUpdateInstant", "refillStatus", "refillDetails",
                "refillRequested", "refillable"}) {
            if (medication.has(name)) {
                element(xml, name, medication.get(name).getAsString());
            }
        }
        if (medication.has("pharmacy")) {
            writePharmacy(xml, pharmacy(request, medication.get("pharmacy").getAsString()));
        }
        xml.append("</Medication>");
    }

    private static void writePharmacy(StringBuilder xml, JsonObject pharmacy) {
        xml.append("<Pharmacy>");
        element(xml, "ID", pharmacy.get("id").getAsString());
        element(xml, "Name", pharmacy.get("name").getAsString());
        element(xml, "Hours", hours(pharmacy));
        element(xml, "AllowsPickupTime", pharmacy.get("allowsPickupTime").getAsString());
        element(xml, "PaymentOrganizationID", pharmacy.get("paymentOrganizationId").getAsString());
        xml.append("<DeliveryMethods>");
        for (JsonElement method : pharmacy.getAsJsonArray("deliveryMethods")) {
            JsonObject entry = method.getAsJsonObject();
            xml.append("<DeliveryMethod>");
            element(xml, "Type", entry.get("type").getAsString());
            if (entry.has("paymentCategories")) {
                xml.append("<PaymentCategories>");
                for (JsonElement category : entry.getAsJsonArray("paymentCategories")) {
                    xml.append("<Category>");
                    element(xml, "ID", category.getAsJsonObject().get("id").getAsString());
                    element(xml, "Name", category.getAsJsonObject().get("name").getAsString());
                    xml.append("</Category>");
                }
                xml.append("</PaymentCategories>");
            }
            xml.append("</DeliveryMethod>");
        }
        xml.append("</DeliveryMethods></Pharmacy>");
    }

    /**
     * Opening hours as shown to patients, e.g. "Mon-Fri 08:00-18:00" (the data lists consecutive days).
     */
    private static String hours(JsonObject pharmacy) {
        JsonArray days = pharmacy.getAsJsonArray("days");
        int first = days.get(0).getAsInt();
        int last = days.get(days.size() - 1).getAsInt();
        String dayText = days.size() == 7 ? "Daily" : days.size() == 1 ? DAY_NAMES[first - 1]
                : DAY_NAMES[first - 1] + "-" + DAY_NAMES[last - 1];
        return dayText + " " + pharmacy.get("open").getAsString() + "-" + pharmacy.get("close").getAsString();
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement element : array) {
                if (element.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String childText(Element parent, String localName) {
        org.w3c.dom.NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }
}
