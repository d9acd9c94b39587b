/*
 * Shows the session's medication list as rows and sends the checked ones to the refill form. The
 * list is fetched once and kept in the session store: isDataLoaded reports whether it is there,
 * and loadData fetches it and then calls refreshUi. refreshUi rebuilds every row from the session
 * and tags each row with its Medication. requestRefill reads those tags and check boxes back, so
 * it sees only the rows drawn by the last refresh. When the form returns, handleActivityResult
 * redraws from the session without fetching again.
 */
package epic.mychart.android.library.medications;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The patient's medications with their refill status. Medications that can be refilled are checked
 * and sent to the refill form, which returns here.
 */
public class MedicationsActivity extends TitledMyChartActivity
{
    /**
     * Ties the refill form's result back to handleActivityResult; no other request code is checked
     * there.
     */
    private static final int REQUEST_REFILL = 1;

    /** The medications answer; the list is the only part used. */
    private static class MedicationsResponse
    {
        /**
         * Stays null when the answer has no list; loadData stores an empty list instead.
         */
        private ArrayList<Medication> medications;
    }

    /**
     * Read once, when the activity is built. It decides both whether comment boxes show and
     * whether their text is sent, so the two agree for the life of the screen.
     */
    private final boolean medLevelCommentsEnabled = SessionStore
            .hasFeature2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS);
    private LinearLayout listLayout;
    private View loadingView;
    private TextView emptyView;
    private View refillButton;

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.wp_med_medications;
    }

    @Override
    protected void setupViews()
    {
        setTitle(R.string.wp_medications_title);
        listLayout = (LinearLayout) findViewById(R.id.medications_list);
        loadingView = findViewById(R.id.medications_loading);
        emptyView = (TextView) findViewById(R.id.medications_empty);
        refillButton = findViewById(R.id.medications_refillButton);
        refillButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                requestRefill();
            }
        });
    }

    /**
     * The session keeps the medications, with the refill results merged in, once loaded: the
     * screen the refill form recreates (CLEAR_TOP) shows them without loading again.
     */
    @Override
    protected boolean isDataLoaded()
    {
        // An answer with no medications also leaves the list empty, so this stays false for such a
        // patient.
        return !SessionStore.getMedicationList().isEmpty();
    }

    @Override
    protected void loadData()
    {
        // The task's own progress display is turned off below, so this view is the only loading
        // sign until refreshUi hides it.
        loadingView.setVisibility(View.VISIBLE);
        CustomAsyncTask<String> task = new CustomAsyncTask<>(this, new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String xml)
            {
                MedicationsResponse response = ResponseParser.parse(xml, "MedicationsResponse", MedicationsResponse.class);
                SessionStore.setMedicationList(response.medications != null ? response.medications : new ArrayList<Medication>());
                refreshUi();
            }

            @Override
            public void onError(ServiceError error)
            {
                showLoadError(error, true);
            }
        });
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.get("medication/medications", SessionStore.getLocalUserIndex());
    }

    /**
     * One row per medication: a check box where a refill can be requested, name, refill status and,
     * with per-medication comments, a comment box.
     */
    @Override
    protected void refreshUi()
    {
        loadingView.setVisibility(View.GONE);
        // Rows are rebuilt from nothing, so checks and typed comments are lost on every refresh,
        // including the one after the refill form returns.
        listLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        boolean anyRefillable = false;
        for (Medication medication : SessionStore.getMedicationList())
        {
            View row = inflater.inflate(R.layout.wp_med_medication_row, listLayout, false);
            ((TextView) row.findViewById(R.id.medications_row_name)).setText(MedicationTextFormatter.getMedicationName(medication, this));
            // Example: a status of "Requested" with the details "Awaiting review" goes through the
            // status-with-details string. A null status with no details shows an empty line.
            String status = medication.getRefillStatus() == null ? "" : medication.getRefillStatus();
            if (medication.getRefillDetails() != null && !medication.getRefillDetails().isEmpty())
            {
                status = getString(R.string.wp_medications_statuswithdetails, status, medication.getRefillDetails());
            }
            ((TextView) row.findViewById(R.id.medications_row_status)).setText(status);
            boolean refillable = medication.canRequestRefill();
            anyRefillable |= refillable;
            // INVISIBLE keeps the box's space in the row; requestRefill also skips any box that is
            // not VISIBLE.
            row.findViewById(R.id.medications_row_check).setVisibility(refillable ? View.VISIBLE : View.INVISIBLE);
            row.findViewById(R.id.medications_row_comment).setVisibility(refillable && medLevelCommentsEnabled ? View.VISIBLE : View.GONE);
            // The tag is how requestRefill finds the medication behind a checked row.
            row.setTag(medication);
            listLayout.addView(row);
        }
        emptyView.setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        // The button shows only when at least one row can be refilled.
        refillButton.setVisibility(anyRefillable ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the refill form for the checked medications with their comments, their fill pharmacies
     * and, when all were filled at one pharmacy, that pharmacy's id.
     */
    private void requestRefill()
    {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> comments = new ArrayList<>();
        ArrayList<Pharmacy> fillPharmacies = new ArrayList<>();
        String commonPharmacyId = null;
        for (int i = 0; i < listLayout.getChildCount(); i++)
        {
            View row = listLayout.getChildAt(i);
            CheckBox check = (CheckBox) row.findViewById(R.id.medications_row_check);
            if (check.getVisibility() != View.VISIBLE || !check.isChecked())
            {
                continue;
            }
            Medication medication = (Medication) row.getTag();
            ids.add(medication.getOrderId());
            // Comments line up index for index with ids; when comments are off, each row adds an
            // empty string.
            comments.add(medLevelCommentsEnabled
                    ? ((EditText) row.findViewById(R.id.medications_row_comment)).getText().toString().trim() : "");
            Pharmacy pharmacy = medication.getPharmacy();
            String pharmacyId = pharmacy == null ? "" : pharmacy.getId();
            // Keeps the first row's pharmacy id while each later id matches it, and otherwise
            // falls to empty for good. Example: fill pharmacies with ids "P1", "P1", "P2" give
            // "P1", then "P1", then "". A row with no pharmacy counts as id "".
            commonPharmacyId = ids.size() == 1 || pharmacyId.equals(commonPharmacyId) ? pharmacyId : "";
            // contains uses Pharmacy.equals, so two rows filled at one pharmacy add it only once.
            if (pharmacy != null && !fillPharmacies.contains(pharmacy))
            {
                fillPharmacies.add(pharmacy);
            }
        }
        if (ids.isEmpty())
        {
            showErrorMessage(R.string.wp_medicationrefill_noMedsSelected);
            return;
        }
        Intent intent = new Intent(this, MedRefillActivity.class);
        intent.putStringArrayListExtra("MedicationIDsList", ids);
        intent.putStringArrayListExtra("RefillCommentsList", comments);
        intent.putParcelableArrayListExtra("FillPharmacies", fillPharmacies);
        intent.putExtra("CommonPharmacyID", commonPharmacyId);
        startActivityForResult(intent, REQUEST_REFILL);
    }

    /**
     * The refill form that went on to the payment confirmation returns here: show the merged status.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_REFILL)
        {
            // Redraws for any result code, a cancelled form included.
            refreshUi();
        }
    }
}
