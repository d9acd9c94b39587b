/*
 * Static helpers shared by the medication tests, acting through views the way a user would.
 * openMedications logs in and builds the medications screen; openRefill checks rows and builds the
 * refill form from the intent that screen starts. choose, pickPickup, request and alertMessage
 * then work the form's rows, pickers and alerts. Server state comes through PortalHost: data
 * returns one section of its JSON, and lastRefillRequest returns the newest stored request. idle
 * runs only work already queued on the main looper, while waitFor hands a condition to
 * PortalHost.runUntil and fails with "timed out" if it returns false.
 */
package epic.mychart.android.library.medications;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.R;
import portalstub.PortalHost;

/**
 * Drives the medications and refill screens the way a user does, against the portal stand-in.
 */
final class MedTestSupport {

    private MedTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Tests change the returned object in place and expect the server to act on the change.
     */
    static JsonObject data(String section) throws Exception {
        return PortalHost.server().data().getAsJsonObject(section);
    }

    static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", PortalHost.runUntil(condition));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in, opens the medications screen and waits for its rows.
     */
    static MedicationsActivity openMedications(String username) throws Exception {
        // Login comes before the activity is built, so the screen starts with a session.
        PortalHost.login(context(), username);
        MedicationsActivity activity = Robolectric.buildActivity(MedicationsActivity.class).setup().get();
        // The loading view turning GONE shows that the rows are in place.
        waitFor(() -> activity.findViewById(R.id.medications_loading).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Returns the first list child whose name text matches exactly, and throws AssertionError when
     * none does.
     */
    static View row(MedicationsActivity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.medications_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.medications_row_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Checks the named medications (with a comment each when given), taps Request refill and
     * opens the refill form from the intent the screen starts.
     */
    static MedRefillActivity openRefill(MedicationsActivity activity, String... namesAndComments) {
        // Arguments are name and comment pairs, so i moves by 2 and i + 1 is that name's comment.
        // An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndComments.length; i += 2) {
            View row = row(activity, namesAndComments[i]);
            ((CheckBox) row.findViewById(R.id.medications_row_check)).setChecked(true);
            ((EditText) row.findViewById(R.id.medications_row_comment)).setText(namesAndComments[i + 1]);
        }
        activity.findViewById(R.id.medications_refillButton).performClick();
        // The screen starts the form for a result. Robolectric only records the intent, so the
        // form is built from it here.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        MedRefillActivity refill = Robolectric.buildActivity(MedRefillActivity.class, intent).setup().get();
        // The form loads its data before use, and its loading view turning GONE marks the end.
        waitFor(() -> refill.findViewById(R.id.medicationrefill_loading).getVisibility() == View.GONE);
        return refill;
    }

    static String text(android.app.Activity activity, int id) {
        // Searches the whole window through the decor view, so dialogs are not included.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        // Throws NullPointerException when the id is absent and ClassCastException when the view
        // is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Throws ClassCastException when the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the dialog of the row and taps the item whose row shows the text.
     */
    static void choose(MedRefillActivity activity, int rowId, String item) {
        activity.findViewById(rowId).performClick();
        idle();
        ListView list = listOf(dialog());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row view, which is read only for
            // its name.
            View view = list.getAdapter().getView(i, null, list);
            if (view.findViewById(R.id.medicationpharmacyrow_name) != null && text(view, R.id.medicationpharmacyrow_name).equals(item)) {
                // performItemClick calls the list's item click listener with that position and
                // uses the position as the id as well.
                list.performItemClick(view, i, i);
                idle();
                return;
            }
        }
        fail("no item " + item);
    }

    static ListView listOf(AlertDialog dialog) {
        ListView list = dialog.findViewById(R.id.medicationpharmacylist_list);
        // The pharmacy dialog uses one list id and other list dialogs use Simple_List; the helper
        // falls back to the second when the first is absent.
        return list != null ? list : (ListView) dialog.findViewById(R.id.Simple_List);
    }

    static void request(MedRefillActivity activity) {
        activity.findViewById(R.id.medicationrefill_requestButton).performClick();
    }

    /**
     * @return the message of the alert showing once the request answered.
     */
    static String alertMessage() {
        // The alert appears only after the server answers, so the helper waits until the latest
        // dialog is a showing AlertDialog that has a message view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /**
     * Picks the pickup date, then the time, in the pickers the pickup row opens.
     */
    static void pickPickup(MedRefillActivity activity, Calendar when) {
        // Order matters: the pickup row opens the date picker, and confirming the date is what
        // opens the time picker.
        activity.findViewById(R.id.medicationrefill_selectPickupTime).performClick();
        idle();
        AlertDialog date = pickerDialog(activity, "MedRefillActivity#launchDatePicker");
        // find searches the dialog's view tree for the DatePicker, since it sits nested inside.
        find(date.getWindow().getDecorView(), DatePicker.class)
                .updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog time = pickerDialog(activity, "MedRefillActivity#launchTimePicker");
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        // setHour takes a 24-hour value, which HOUR_OF_DAY supplies.
        picker.setHour(when.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(when.get(Calendar.MINUTE));
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static AlertDialog pickerDialog(MedRefillActivity activity, String tag) {
        // Looks up the DialogFragment by tag. When no fragment has that tag, the cast of null
        // succeeds and getDialog throws NullPointerException.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Depth-first search: returns the view itself if it has the type, otherwise the first match
     * among its children in order, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JsonObject lastRefillRequest() throws Exception {
        JsonArray requests = data("medications").getAsJsonArray("requests");
        assertNotNull("no refill request recorded", requests);
        // Returns the newest entry, since requests are appended in the order they were stored.
        return requests.get(requests.size() - 1).getAsJsonObject();
    }
}
