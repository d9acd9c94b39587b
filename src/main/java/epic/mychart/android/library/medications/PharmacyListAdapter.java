/*
 * Feeds a dialog list with one row per pharmacy and, when free text is allowed, a last row with a
 * text box. Typed text is kept in freeTextEntry rather than in the view, because the list may
 * rebuild or reuse rows. commitFreeTextEntry turns that text into a Pharmacy, and
 * getFreeTextPharmacy stays null until a commit runs with text typed. clearFreeTextPharmacy resets
 * both, and onDialogDismissed lets go of the text box when the dialog closes.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import epic.mychart.android.library.R;

/**
 * Rows of the pharmacy dialog: one per pharmacy with its hours and a mark on the selected one, and,
 * when allowed, a last row where the patient types a pharmacy that is not listed.
 */
public class PharmacyListAdapter extends BaseAdapter
{
    private final Context context;
    private final int rowLayoutId;
    private final List<Pharmacy> pharmacies;
    private final boolean allowFreeText;
    /**
     * The selection the dialog opened with, restored when the free text row is chosen but left
     * empty.
     */
    private final int initialIndex;
    private int selectedIndex;
    /**
     * Survives row reuse and redraws; only clearFreeTextPharmacy empties it.
     */
    private String freeTextEntry = "";
    private Pharmacy freeTextPharmacy;
    /**
     * The text box that already has the watcher, used to attach exactly one watcher per new box
     * and to hide the keyboard later.
     */
    private EditText freeTextEdit;

    public PharmacyListAdapter(Context context, int rowLayoutId, List<Pharmacy> pharmacies, int selectedIndex, boolean allowFreeText)
    {
        this.context = context;
        this.rowLayoutId = rowLayoutId;
        this.pharmacies = pharmacies;
        this.selectedIndex = selectedIndex;
        this.initialIndex = selectedIndex;
        this.allowFreeText = allowFreeText;
    }

    @Override
    public int getCount()
    {
        return pharmacies.size() + (allowFreeText ? 1 : 0);
    }

    /**
     * @return the pharmacy of the row, null for the free text row.
     */
    @Override
    public Pharmacy getItem(int position)
    {
        return position < pharmacies.size() ? pharmacies.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two view types keep the free text layout from being handed back as the convertView of a
        // pharmacy row, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position < pharmacies.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position >= pharmacies.size())
        {
            View row = convertView != null ? convertView
                    : inflater.inflate(R.layout.wp_med_pharmacy_freetext_row, parent, false);
            // A new or reused text box gets the saved text and a watcher; the same box seen again
            // is left alone, so watchers don't pile up.
            if (freeTextEdit != row.findViewById(R.id.medicationpharmacyrow_freetext))
            {
                freeTextEdit = (EditText) row.findViewById(R.id.medicationpharmacyrow_freetext);
                // The text is restored before the watcher is added, so restoring it does not run
                // the watcher.
                freeTextEdit.setText(freeTextEntry);
                freeTextEdit.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        freeTextEntry = s.toString();
                    }
                });
            }
            ((RadioButton) row.findViewById(R.id.medicationpharmacyrow_selected)).setChecked(position == selectedIndex);
            return row;
        }

        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        Pharmacy pharmacy = pharmacies.get(position);
        ((TextView) row.findViewById(R.id.medicationpharmacyrow_name)).setText(pharmacy.getName());
        TextView hoursView = (TextView) row.findViewById(R.id.medicationpharmacyrow_hours);
        hoursView.setText(pharmacy.getHours());
        // Empty or missing hours collapse the line rather than leave a blank gap.
        hoursView.setVisibility(pharmacy.getHours() == null || pharmacy.getHours().isEmpty() ? View.GONE : View.VISIBLE);
        ((RadioButton) row.findViewById(R.id.medicationpharmacyrow_selected)).setChecked(position == selectedIndex);
        return row;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        // Does not redraw; the marks move on the next getView.
        this.selectedIndex = selectedIndex;
    }

    /**
     * Turns typed text into the free text pharmacy and selects its row. With nothing typed a
     * selected free text row falls back to the selection the dialog opened with.
     */
    public void commitFreeTextEntry()
    {
        // Example: with three pharmacies, an opening selection of 1 and "  Corner Drug " typed,
        // the new pharmacy is named "Corner Drug" and index 3 is selected. With nothing typed and
        // index 3 selected, the selection goes back to 1.
        String name = freeTextEntry.trim();
        if (allowFreeText && !name.isEmpty())
        {
            freeTextPharmacy = Pharmacy.createFreeText(name);
            selectedIndex = pharmacies.size();
        }
        else if (selectedIndex >= pharmacies.size())
        {
            selectedIndex = initialIndex;
        }
    }

    public boolean hasFreeTextEntry()
    {
        return freeTextPharmacy != null;
    }

    public Pharmacy getFreeTextPharmacy()
    {
        return freeTextPharmacy;
    }

    public void clearFreeTextPharmacy()
    {
        // Also clears the typed text, so a later commit made without new typing creates no
        // pharmacy.
        freeTextPharmacy = null;
        freeTextEntry = "";
    }

    /**
     * Hides the keyboard of the free text row and lets go of the row.
     */
    public void onDialogDismissed()
    {
        if (freeTextEdit != null)
        {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(freeTextEdit.getWindowToken(), 0);
            // Dropping the box means the next free text row drawn gets its text and watcher set
            // again.
            freeTextEdit = null;
        }
    }
}
