/*
 * Drives a TitledMyChartActivity subclass through Robolectric to check the order its hooks run in
 * on first start, on recreation and on an activity result, and how it shows a service error. Each
 * hook appends its name to a shared list. Each phase clears the list before acting and compares it
 * afterwards.
 */
package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;

/**
 * Runs on the Robolectric runner, so activities, dialogs and the main looper work in a local JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TitledMyChartActivityTest {

    /**
     * Static, so entries survive recreation, which replaces the activity instance.
     */
    static final List<String> calls = new ArrayList<>();

    /** Overrides the refill family of hooks only. */
    public static class RefillStyle extends TitledMyChartActivity {
        /**
         * Written by saveState and read back by restoreState; it is what isDataLoaded reports.
         */
        boolean loaded;

        @Override
        public void initialize(Bundle savedInstanceState) {
            super.initialize(savedInstanceState);
            calls.add("initialize");
        }

        @Override
        protected int getContentLayoutId() {
            calls.add("layout");
            return 0;
        }

        @Override
        protected void setupViews() {
            calls.add("setupViews");
        }

        @Override
        protected void restoreState(Bundle bundle) {
            loaded = bundle.getBoolean("loaded");
            calls.add("restoreState");
        }

        @Override
        protected void saveState(Bundle bundle) {
            bundle.putBoolean("loaded", loaded);
            calls.add("saveState");
        }

        @Override
        protected void loadData() {
            calls.add("loadData");
        }

        @Override
        protected boolean isDataLoaded() {
            return loaded;
        }

        @Override
        protected void refreshUi() {
            calls.add("refreshUi");
        }

        @Override
        protected Object getRetainedData() {
            return "live";
        }

        @Override
        protected boolean restoreRetainedData(Object data) {
            calls.add("retained:" + data);
            return false;
        }

        @Override
        protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result:" + requestCode + ":" + resultCode);
        }
    }

    @Test
    public void runsHookFamilyInOrderAndSkipsLoadingWhenRecreatedWithData() {
        calls.clear();
        ActivityController<RefillStyle> controller = Robolectric.buildActivity(RefillStyle.class).setup();
        // On first start nothing is loaded yet, so loadData runs after the views are set up.
        assertEquals(List.of("initialize", "layout", "setupViews", "loadData"), calls);

        // Marks the data as loaded, so the recreated activity reads true back from the saved
        // bundle.
        controller.get().loaded = true;
        calls.clear();
        controller.recreate();
        // saveState runs before the old instance goes away. The new instance restores state and
        // retained data after setupViews, then finds the data loaded and calls refreshUi instead
        // of loadData.
        assertEquals(List.of("saveState", "initialize", "layout", "setupViews", "restoreState", "retained:live", "refreshUi"), calls);

        calls.clear();
        controller.get().onActivityResult(2, Activity.RESULT_OK, null);
        // RESULT_OK is -1, so the hook records "result:2:-1".
        assertEquals(List.of("result:2:-1"), calls);
    }

    @Test
    public void handledErrorWithoutMessageShowsGenericTextAndStays() {
        RefillStyle activity = Robolectric.buildActivity(RefillStyle.class).setup().get();

        // A ServiceError with no message; with false, the test expects the activity to stay open
        // once the dialog is dismissed.
        activity.handleServiceError(new ServiceError(), false);
        // Runs posted work, so the dialog is showing before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wp_generic_error),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing the positive button dismisses the dialog without finishing the activity.
        assertTrue(!activity.isFinishing());
    }
}
