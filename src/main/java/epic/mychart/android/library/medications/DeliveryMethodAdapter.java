/*
 * Feeds a dialog list from delivery methods plus an optional note row. Positions below the method
 * count map to methods. The one extra position exists only when the note is not empty; it shows
 * the note, returns null from getItem and is disabled. The selected index is read only in getView,
 * so a change made through setSelectedIndex shows only once rows are drawn again.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import epic.mychart.android.library.R;

/**
 * Rows of the delivery method dialog with a mark on the selected method, followed by the pharmacy
 * note (when there is one) as a last row that cannot be chosen.
 */
public class DeliveryMethodAdapter extends BaseAdapter
{
    private final Context context;
    private final List<DeliveryMethod> methods;
    private final String note;
    private int selectedIndex;

    public DeliveryMethodAdapter(Context context, List<DeliveryMethod> methods, String note, int selectedIndex)
    {
        this.context = context;
        this.methods = methods;
        this.note = note;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount()
    {
        // Example: three methods and a note give four rows, and position 3 is the note.
        return methods.size() + (note.isEmpty() ? 0 : 1);
    }

    @Override
    public DeliveryMethod getItem(int position)
    {
        return position < methods.size() ? methods.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return position < methods.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wp_med_pharmacy_row, parent, false);
        TextView nameView = (TextView) row.findViewById(R.id.medicationpharmacyrow_name);
        RadioButton selectedView = (RadioButton) row.findViewById(R.id.medicationpharmacyrow_selected);
        // The shared row layout has an hours line that delivery rows never use.
        row.findViewById(R.id.medicationpharmacyrow_hours).setVisibility(View.GONE);
        // Rows are reused, so both branches set the radio button's visibility rather than trusting
        // the reused row.
        if (position < methods.size())
        {
            nameView.setText(MedicationTextFormatter.getDeliveryMethodName(context, methods.get(position).getType()));
            selectedView.setVisibility(View.VISIBLE);
            selectedView.setChecked(position == selectedIndex);
        }
        else
        {
            nameView.setText(note);
            selectedView.setVisibility(View.GONE);
        }
        return row;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        // Does not redraw; the mark moves when getView next runs.
        this.selectedIndex = selectedIndex;
    }
}
