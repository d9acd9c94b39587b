/*
 * Runs seven end-to-end refill jobs under Robolectric. Each job logs in through openMedications,
 * checks rows and opens the form with openRefill, then works the form's buttons and dialogs. Some
 * jobs first edit PortalHost's JSON data through data, such as settings, pharmacies or a
 * medication field. Afterwards they read what was sent through lastRefillRequest and the requests
 * array. Server answers come later, so waits use waitFor on a visible result such as a toast, an
 * alert or the activity finishing, while idle only drains the main looper.
 */
package epic.mychart.android.library.medications;

import static epic.mychart.android.library.medications.MedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.SessionStore;
import portalstub.MedicationEndpoints;
import portalstub.PortalHost;

/**
 * The refill jobs R1..R7, each from the medications screen through the refill form's own controls.
 */
@RunWith(RobolectricTestRunner.class)
public class MedJobsTest {

    /**
     * JUnit runs this after every test, failed ones included, so PortalHost is stopped before the
     * next test logs in again.
     */
    @After
    public void tearDown() {
        PortalHost.stop();
    }

    /**
     * A row's status changes from available to requested only after the form sends the request and
     * returns to the medications screen.
     */
    @Test
    public void r1_medicationsListOpensRefillFormAndShowsNewStatusAfterwards() throws Exception {
        MedicationsActivity medications = openMedications("jane");
        assertEquals("Refills available", text(row(medications, "atorvastatin 20 mg tablet"), R.id.medications_row_status));
        // The amoxicillin row shows no check box, so the user has nothing to tick there.
        assertEquals(View.INVISIBLE, row(medications, "amoxicillin 500 mg capsule").findViewById(R.id.medications_row_check).getVisibility());

        // Names and comments come in pairs, and an empty comment is still passed. With one
        // medication, the form has already filled in the pharmacy before any choice.
        MedRefillActivity refill = openRefill(medications, "atorvastatin 20 mg tablet", "");
        assertEquals("Oak Avenue Drugstore", text(refill, R.id.medicationrefill_pharmacyName));
        request(refill);
        // The success toast is the sign that the server answered; the form then starts the
        // medications screen again.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(CustomStrings.get(context(), CustomStrings.StringType.RX_REFILL_REQUEST_SUCCESS), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(refill).getNextStartedActivity();
        assertEquals(MedicationsActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android bring the existing medications screen forward
        // instead of stacking a new one on top of the form.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The session's medication list, found by order id, already marks the order as requested;
        // the screen built below is expected to show that.
        assertTrue(MedicationLookup.findMedication("ORD-ATOR", SessionStore.getMedicationList()).isRefillRequested());

        // Robolectric records the started intent without launching it, so the test builds the
        // activity from that intent itself.
        MedicationsActivity returned = Robolectric.buildActivity(MedicationsActivity.class, back).setup().get();
        View row = row(returned, "atorvastatin 20 mg tablet");
        // The status now names the pharmacy the request went to, and the check box stays hidden.
        assertEquals("Refill requested (Sent to Oak Avenue Drugstore)", text(row, R.id.medications_row_status));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.medications_row_check).getVisibility());
    }

    /**
     * Two medications whose fill pharmacies differ leave nothing preselected, so the pharmacy must
     * be chosen from the dialog.
     */
    @Test
    public void r2_chosenPharmacyAndCommentsGoIntoTheRefillRequest() throws Exception {
        MedicationsActivity medications = openMedications("jane");
        MedRefillActivity refill = openRefill(medications, "atorvastatin 20 mg tablet", "", "levothyroxine 50 mcg tablet", "");
        // The placeholder "select" string stands where a pharmacy name would be.
        assertEquals(context().getString(R.string.wp_medicationrefill_select), text(refill, R.id.medicationrefill_pharmacyName));

        refill.findViewById(R.id.medicationrefill_selectPharmacy).performClick();
        idle();
        // This dialog is only inspected and dismissed; choose then reopens it to make the real
        // pick.
        ListView list = listOf(dialog());
        assertEquals("Oak Avenue Drugstore", ((Pharmacy) list.getAdapter().getItem(0)).getName());
        assertEquals(4, list.getAdapter().getCount());
        dialog().dismiss();
        choose(refill, R.id.medicationrefill_selectPharmacy, "Main Street Pharmacy");
        assertEquals("Main Street Pharmacy", text(refill, R.id.medicationrefill_pharmacyName));

        EditText comments = refill.findViewById(R.id.medicationrefill_comments);
        // A new char array holds only '\0', and replace turns all 600 of them into 'x'. The field
        // keeps 500, so the length cap applies while the text is entered.
        comments.setText(new String(new char[600]).replace('\0', 'x'));
        assertEquals(500, comments.length());
        comments.setText("Please call when ready");
        request(refill);
        // The cap showed a toast already, so wait for the merged status instead.
        waitFor(() -> "Refill requested".equals(MedicationLookup.findMedication("ORD-LEVO", SessionStore.getMedicationList()).getRefillStatus()));

        // The server keeps each request body in the medications data's requests array, and the
        // last entry is this request.
        JsonObject sent = lastRefillRequest();
        assertEquals("PH-MAIN", sent.get("PharmacyID").getAsString());
        assertEquals("Please call when ready", sent.get("Comments").getAsString());
        // Without direct refill no pickup time, delivery method or amount goes along.
        assertEquals("", sent.get("Date").getAsString());
        assertTrue(sent.get("DeliveryMethod").isJsonNull() && sent.get("Amount").isJsonNull());
        // One request carries both checked medications as two separate orders.
        assertEquals(2, sent.getAsJsonArray("orders").size());
    }

    /**
     * A pharmacy typed into the dialog's free-text row is sent with an empty id and the typed
     * name.
     */
    @Test
    public void r3_typedPharmacyIsSentByName() throws Exception {
        MedRefillActivity refill = openRefill(openMedications("jane"), "levothyroxine 50 mcg tablet", "");
        refill.findViewById(R.id.medicationrefill_selectPharmacy).performClick();
        idle();
        ListView list = listOf(dialog());
        // The free-text row is the adapter's last entry, so with 4 entries it is index 3.
        int freeTextRow = list.getAdapter().getCount() - 1;
        ((EditText) list.getAdapter().getView(freeTextRow, null, list).findViewById(R.id.medicationpharmacyrow_freetext))
                .setText("Corner Pharmacy");
        // The positive button confirms the typed name as the selection.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Corner Pharmacy", text(refill, R.id.medicationrefill_pharmacyName));

        request(refill);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        JsonObject sent = lastRefillRequest();
        // An empty PharmacyID together with a PharmacyName marks a pharmacy that was typed rather
        // than picked.
        assertEquals("", sent.get("PharmacyID").getAsString());
        assertEquals("Corner Pharmacy", sent.get("PharmacyName").getAsString());
    }

    /**
     * Three server rejections are checked in turn on one open form, each with its own alert and no
     * stored request, and then a retry succeeds.
     */
    @Test
    public void r4_serverRejectionsShowTheirMessagesAndNothingIsRequested() throws Exception {
        MedRefillActivity refill = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "");
        choose(refill, R.id.medicationrefill_selectPharmacy, "Riverside Hospital Pharmacy");
        // Ten minutes ahead is in the future, so the pickers accept it, yet the server answers
        // that it is too soon.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 10);
        pickPickup(refill, soon);
        request(refill);
        assertEquals(context().getString(R.string.wp_medications_pickup_time_too_soon_error), alertMessage());
        dialog().dismiss();

        choose(refill, R.id.medicationrefill_selectPharmacy, "Main Street Pharmacy");
        // The loop starts from tomorrow and adds one day at a time until it reaches Sunday, so the
        // date is always one to seven days ahead. The hour is then set to 10, and the current
        // minute is kept.
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.DATE, 1);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DATE, 1);
        }
        sunday.set(Calendar.HOUR_OF_DAY, 10);
        pickPickup(refill, sunday);
        request(refill);
        assertEquals(context().getString(R.string.wp_medications_pickup_time_outside_hours_error), alertMessage());
        dialog().dismiss();

        // The first medication's last-update instant is changed on the server, so the form's copy
        // no longer matches and the next request is refused with the general refill error.
        data("medications").getAsJsonObject("patients").getAsJsonObject("WPR400").getAsJsonArray("medications")
                .get(0).getAsJsonObject().addProperty("lastUpdateInstant", "2026-12-01T00:00:00Z");
        request(refill);
        assertEquals(context().getString(R.string.wp_medications_refill_error), alertMessage());
        // The requests key is still absent, so none of the three rejections stored anything.
        assertFalse(data("medications").has("requests"));
        dialog().dismiss();

        // The rejection carried the medication's current state, merged in, so a retry without the
        // pickup time (cleared in the date picker) goes through.
        refill.findViewById(R.id.medicationrefill_selectPickupTime).performClick();
        idle();
        // The date picker's neutral button clears the pickup choice completely.
        pickerDialog(refill, "MedRefillActivity#launchDatePicker").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        request(refill);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Exactly one request is stored, and it is the retry.
        assertEquals(1, data("medications").getAsJsonArray("requests").size());
    }

    /**
     * Mail delivery of two medications needs a payment method. A stored card is chosen on the
     * billing screen; a declined payment stores nothing, and an approved one stores the request
     * and leads to a confirmation screen.
     */
    @Test
    public void r5_directRefillByMailIsPaidWithAStoredCard() throws Exception {
        MedRefillActivity refill = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "", "atorvastatin 20 mg tablet", "");
        choose(refill, R.id.medicationrefill_selectDeliveryMethod, "Mail");
        // Choosing Mail keeps the pharmacy that was already selected, since that pharmacy is among
        // the mail ones.
        assertEquals("Main Street Pharmacy", text(refill, R.id.medicationrefill_pharmacyName));
        assertEquals("$23.50", text(refill, R.id.medicationrefill_paymentAmount));
        request(refill);
        // Without a card, the request stops at the payment-method alert.
        assertEquals(context().getString(R.string.wp_medicationrefill_paymentMethodRequired), alertMessage());
        dialog().dismiss();

        refill.findViewById(R.id.medicationrefill_selectPaymentMethod).performClick();
        // The payment row starts the billing screen for a result. The test builds that screen from
        // the captured intent and later hands its result back with receiveResult.
        ShadowActivity.IntentForResult payment = shadowOf(refill).getNextStartedActivityForResult();
        WebBillPaymentActivity cards = Robolectric.buildActivity(WebBillPaymentActivity.class, payment.intent).setup().get();
        ListView cardList = cards.findViewById(R.id.billing_cards_list);
        // The cards load from the server, so the test waits until the list has an adapter.
        waitFor(() -> cardList.getAdapter() != null);
        assertEquals(1, cardList.getAdapter().getCount());
        // Tapping the only card sets the billing screen's result intent, which is passed back on
        // the next line.
        cardList.performItemClick(null, 0, 0);
        shadowOf(refill).receiveResult(payment.intent, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertEquals("Visa expires 3/2029", text(refill, R.id.medicationrefill_paymentMethodName));

        request(refill);
        // While payments are not approved, the server declines the payment and no request is
        // stored.
        assertEquals(context().getString(R.string.wp_billing_paymentdeclined), alertMessage());
        dialog().dismiss();
        assertFalse(data("medications").has("requests"));

        // Approval is switched off again in finally, even when the wait below times out.
        MedicationEndpoints.approvePayments(true);
        try {
            request(refill);
            // A paid request finishes the form, and that is the signal to check the results.
            waitFor(refill::isFinishing);
        } finally {
            MedicationEndpoints.approvePayments(false);
        }
        // The amount goes out as a plain number string with no currency sign.
        assertEquals("18.50", lastRefillRequest().get("Amount").getAsString());
        // The form starts the confirmation screen next. Building it shows the total, the card line
        // and a confirmation number that begins with RX.
        Intent confirmation = shadowOf(refill).getNextStartedActivity();
        PaymentConfirmationActivity confirmed = Robolectric.buildActivity(PaymentConfirmationActivity.class, confirmation).setup().get();
        assertEquals("$23.50", text(confirmed, R.id.billing_confirmation_amount));
        assertEquals("Visa ending in 4242, expires 03/2029", text(confirmed, R.id.billing_confirmation_card));
        assertTrue(text(confirmed, R.id.billing_confirmation_number).startsWith("RX"));
    }

    /**
     * With free text off, fill pharmacies left out and the patient's pharmacy list emptied, no
     * pharmacy remains to offer. The form shows the empty message and hides the request button and
     * the request section.
     */
    @Test
    public void r6_noPharmaciesShowsTheEmptyMessage() throws Exception {
        JsonObject settings = data("medications").getAsJsonObject("settings");
        settings.addProperty("allowsFreeTextPharmacy", false);
        settings.addProperty("includesFillPharmacies", false);
        data("medications").getAsJsonObject("patients").getAsJsonObject("WPR300").add("pharmacies", new JsonArray());

        MedRefillActivity refill = openRefill(openMedications("jane"), "levothyroxine 50 mcg tablet", "");
        assertEquals(CustomStrings.get(context(), CustomStrings.StringType.RX_REFILL_NO_AVAILABLE_PHARMACIES),
                text(refill, R.id.medicationrefill_pharmaciesEmpty));
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_requestButton).getVisibility());
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_requestView).getVisibility());
    }

    /**
     * Each row's comment appears under its medication in the form, and the shared comments field
     * is hidden. Each order carries its own comment, which is empty when none was typed.
     */
    @Test
    public void r7_perMedicationCommentsAreShownAndSentWithEachMedication() throws Exception {
        MedicationsActivity medications = openMedications("alice");
        MedRefillActivity refill = openRefill(medications, "insulin glargine 100 unit/mL pen", "Need pen needles too",
                "metformin 500 mg tablet", "");
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_comments).getVisibility());
        TableLayout table = refill.findViewById(R.id.medicationrefill_medsTable);
        // Row 0 is the insulin, which shows its comment after "Comment: ". Row 1 has no comment,
        // so its comment view is GONE.
        assertEquals("Comment: Need pen needles too", text(table.getChildAt(0), R.id.medcomment));
        assertEquals(View.GONE, table.getChildAt(1).findViewById(R.id.medcomment).getVisibility());
        // The hospital pharmacy cannot fill insulin, so the main street one is the only one and chosen.
        assertEquals("Main Street Pharmacy", text(refill, R.id.medicationrefill_pharmacyName));

        request(refill);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        JsonArray orders = lastRefillRequest().getAsJsonArray("orders");
        // Orders come in the same sequence as the table rows, and the row without a comment sends
        // an empty string.
        assertEquals("Need pen needles too", orders.get(0).getAsJsonObject().get("comment").getAsString());
        assertEquals("", orders.get(1).getAsJsonObject().get("comment").getAsString());
    }
}
