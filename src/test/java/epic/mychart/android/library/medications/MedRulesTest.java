/*
 * Checks single rules of the refill form rather than whole jobs. These are the delivery methods
 * and the pharmacies each one offers, validation, the direct-refill request body, when prices and
 * payment rows appear, and how the pickers treat past and cleared values. Each test logs in and
 * opens the form through MedTestSupport. The picker tests call onDateSet and onTimeSet directly
 * with the values a picker would pass, and -1 means cleared. visiblePharmacies reads the pharmacy
 * dialog for several tests, and tearDown stops PortalHost after every test.
 */
package epic.mychart.android.library.medications;

import static epic.mychart.android.library.medications.MedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import portalstub.PortalHost;

/**
 * Rules of the refill form: delivery methods and the pharmacies they show, validation, the request
 * body, when payment is asked for, and the pickup pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class MedRulesTest {

    @After
    public void tearDown() {
        PortalHost.stop();
    }

    /**
     * Opens the pharmacy dialog, collects each adapter item's name and closes the dialog again, so
     * the form is left as it was. A null item is the free-text row and is reported as "free text".
     */
    private static List<String> visiblePharmacies(MedRefillActivity refill) {
        refill.findViewById(R.id.medicationrefill_selectPharmacy).performClick();
        idle();
        ListView list = listOf(dialog());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Pharmacy pharmacy = (Pharmacy) list.getAdapter().getItem(i);
            names.add(pharmacy == null ? "free text" : pharmacy.getName());
        }
        dialog().dismiss();
        idle();
        return names;
    }

    /**
     * Pickup is the starting method. Switching to Mail keeps a selection that Mail also lists,
     * while Courier, which offers a single pharmacy, replaces the selection with it.
     */
    @Test
    public void deliveryMethodDecidesVisiblePharmaciesAndKeepsOrReplacesTheSelection() throws Exception {
        MedRefillActivity refill = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "");
        assertEquals("Pick up at pharmacy", text(refill, R.id.medicationrefill_refillDeliveryMethod));
        refill.findViewById(R.id.medicationrefill_selectDeliveryMethod).performClick();
        idle();
        ListView methods = listOf(dialog());
        assertEquals(4, methods.getAdapter().getCount());
        // The method dialog has four entries, with Courier at index 2.
        assertEquals(DeliveryMethod.DeliveryMethodType.Courier, ((DeliveryMethod) methods.getAdapter().getItem(2)).getType());
        // The fourth method is listed but cannot be picked.
        assertFalse(methods.getAdapter().isEnabled(3));
        dialog().dismiss();
        // Pickup offers free text; the fill pharmacy (already preferred) is listed once.
        assertEquals(List.of("Main Street Pharmacy", "Riverside Hospital Pharmacy", "free text"), visiblePharmacies(refill));

        choose(refill, R.id.medicationrefill_selectDeliveryMethod, "Mail");
        assertEquals(List.of("Main Street Pharmacy", "Mail Order Pharmacy"), visiblePharmacies(refill));
        assertEquals("Main Street Pharmacy", text(refill, R.id.medicationrefill_pharmacyName));

        choose(refill, R.id.medicationrefill_selectDeliveryMethod, "Courier");
        assertEquals(List.of("Riverside Hospital Pharmacy"), visiblePharmacies(refill));
        assertEquals("Riverside Hospital Pharmacy", text(refill, R.id.medicationrefill_pharmacyName));
    }

    /**
     * The NOONLINEPAYMENT tag is added to the user's first patient access before login. This
     * leaves pickup as the only method, so tapping the method row opens no dialog.
     */
    @Test
    public void withoutOnlinePaymentOnlyPickupIsOfferedAsTheFixedMethod() throws Exception {
        PortalHost.server().data().getAsJsonArray("users").forEach(user -> {
            JsonObject entry = user.getAsJsonObject();
            if (entry.get("Username").getAsString().equals("rob.direct")) {
                entry.getAsJsonArray("PatientAccesses").get(0).getAsJsonObject().getAsJsonArray("Tags").add("NOONLINEPAYMENT");
            }
        });
        MedRefillActivity refill = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "");
        assertEquals("Pick up at pharmacy", text(refill, R.id.medicationrefill_refillDeliveryMethod));
        refill.findViewById(R.id.medicationrefill_selectDeliveryMethod).performClick();
        idle();
        // No dialog was shown at all during this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Request refill with nothing checked shows an alert and starts no activity. A form with no
     * shared pharmacy then refuses the request until one is chosen, and the button's alpha
     * reflects that state.
     */
    @Test
    public void validationReportsTheFirstMissingChoiceAndSendsNothing() throws Exception {
        MedicationsActivity medications = openMedications("jane");
        medications.findViewById(R.id.medications_refillButton).performClick();
        assertEquals(context().getString(R.string.wp_medicationrefill_noMedsSelected), alertMessage());
        assertNull(shadowOf(medications).getNextStartedActivity());
        dialog().dismiss();

        // Two fill pharmacies, none in common: nothing is preselected and the button looks disabled.
        MedRefillActivity refill = openRefill(medications, "atorvastatin 20 mg tablet", "", "levothyroxine 50 mcg tablet", "");
        View button = refill.findViewById(R.id.medicationrefill_requestButton);
        // Alpha below 1 only makes the button look disabled; it still takes clicks, so request()
        // reaches validation.
        assertTrue(button.getAlpha() < 1f);
        request(refill);
        assertEquals(context().getString(R.string.wp_medicationrefill_pharmacyRequired), alertMessage());
        assertFalse(data("medications").has("requests"));
        dialog().dismiss();

        choose(refill, R.id.medicationrefill_selectPharmacy, "Riverside Hospital Pharmacy");
        // Alpha returns to exactly 1 once a pharmacy is chosen.
        assertEquals(1f, button.getAlpha(), 0f);
    }

    /**
     * A direct-refill pickup request sends the date and time as Locale.US short formats, "1" as
     * the delivery method and "0" as the amount. Picking the date again and then clearing the time
     * sends an empty Time.
     */
    @Test
    public void directRefillRequestCarriesPickupDeliveryAndZeroAmount() throws Exception {
        MedRefillActivity direct = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "");
        Calendar weekday = Calendar.getInstance();
        // The do-while always moves at least one day and skips Saturday and Sunday, so the date is
        // a future weekday. For example, starting on a Friday it lands on Monday.
        do {
            weekday.add(Calendar.DATE, 1);
        } while (weekday.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || weekday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        weekday.set(Calendar.HOUR_OF_DAY, 10);
        weekday.set(Calendar.MINUTE, 30);
        pickPickup(direct, weekday);
        request(direct);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        JsonObject sent = lastRefillRequest();
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(weekday.getTime()), sent.get("Date").getAsString());
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(weekday.getTime()), sent.get("Time").getAsString());
        assertEquals("1", sent.get("DeliveryMethod").getAsString());
        assertEquals("0", sent.get("Amount").getAsString());

        // Any time on the date picked again sends that date alone, as the row shows it.
        direct.onDateSet(null, weekday.get(Calendar.YEAR), weekday.get(Calendar.MONTH), weekday.get(Calendar.DAY_OF_MONTH));
        // A time of -1 and -1 clears only the time and keeps the date that was just set.
        direct.onTimeSet(null, -1, -1);
        request(direct);
        // A second toast marks the answer to the second request.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("", lastRefillRequest().get("Time").getAsString());
    }

    /**
     * Pickup shows a pickup-time row and no payment row. Mail with a priced pharmacy swaps the
     * two, shows a total and a price on each medication row, and a medication without a price
     * shows the no-amount text. Going back to pickup hides payment and empties the prices.
     */
    @Test
    public void paymentRowsAndPricesFollowDeliveryMethodAndPharmacyPrices() throws Exception {
        MedRefillActivity refill = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "", "atorvastatin 20 mg tablet", "");
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_selectPaymentMethod).getVisibility());
        assertEquals(View.VISIBLE, refill.findViewById(R.id.medicationrefill_selectPickupTime).getVisibility());

        choose(refill, R.id.medicationrefill_selectDeliveryMethod, "Mail");
        choose(refill, R.id.medicationrefill_selectPharmacy, "Mail Order Pharmacy");
        // The total changes only after the new pharmacy's prices arrive from the server, so the
        // test waits for the text.
        waitFor(() -> text(refill, R.id.medicationrefill_paymentAmount).equals("$6.50"));
        assertEquals(View.VISIBLE, refill.findViewById(R.id.medicationrefill_selectPaymentMethod).getVisibility());
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_selectPickupTime).getVisibility());
        TableLayout table = refill.findViewById(R.id.medicationrefill_medsTable);
        assertEquals("$4.00", text(table.getChildAt(0), R.id.medprice));
        // The second medication has no price at this pharmacy, so its row shows the no-amount
        // string.
        assertEquals(context().getString(R.string.wp_billing_accountsummarynoamount), text(table.getChildAt(1), R.id.medprice));

        choose(refill, R.id.medicationrefill_selectDeliveryMethod, "Pick up at pharmacy");
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_selectPaymentMethod).getVisibility());
        assertEquals(View.GONE, refill.findViewById(R.id.medicationrefill_paymentAmountLayout).getVisibility());
        assertEquals("", text(table.getChildAt(0), R.id.medprice));
    }

    /**
     * A past date or time brings the picker back with an error in its message, while today's date
     * moves on to the time picker without one. A time of -1 keeps a date-only choice, and a date
     * of -1 clears everything.
     */
    @Test
    public void pickersRejectPastDatesAndTimesAndKeepDateOnlyOrClearedChoices() throws Exception {
        MedRefillActivity refill = openRefill(openMedications("rob.direct"), "metformin 500 mg tablet", "");
        choose(refill, R.id.medicationrefill_selectPharmacy, "Riverside Hospital Pharmacy");
        String error = context().getString(R.string.wp_datetimepicker_errorPickFuture);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        // Yesterday is refused, and the date picker shows again with the error text.
        refill.onDateSet(null, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        idle();
        assertTrue(pickerMessage(refill, "MedRefillActivity#launchDatePicker").contains(error));

        // Today is accepted and moves on to the time picker, whose message has no error.
        refill.onDateSet(null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        idle();
        assertFalse(pickerMessage(refill, "MedRefillActivity#launchTimePicker").contains(error));
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -1);
        // One minute ago on today's date is in the past, so the time picker shows the error and
        // the row still reads "no time selected".
        refill.onTimeSet(null, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        idle();
        assertTrue(pickerMessage(refill, "MedRefillActivity#launchTimePicker").contains(error));
        assertEquals(context().getString(R.string.wp_medicationrefill_notimeselect), text(refill, R.id.medicationrefill_refillPickupTime));

        refill.onTimeSet(null, -1, -1);
        // Clearing the time keeps today's date, which the row shows in DateUtil's date format.
        assertEquals(DateUtil.formatDate(refill, now.getTime()), text(refill, R.id.medicationrefill_refillPickupTime));
        // A date of -1 clears the whole pickup choice.
        refill.onDateSet(null, -1, -1, -1);
        assertEquals(context().getString(R.string.wp_medicationrefill_notimeselect), text(refill, R.id.medicationrefill_refillPickupTime));
    }

    /**
     * Reads the message text of the dialog held by the fragment with that tag.
     */
    private static String pickerMessage(MedRefillActivity refill, String tag) {
        return ((TextView) pickerDialog(refill, tag).findViewById(android.R.id.message)).getText().toString();
    }
}
