/*
 * Wraps a TextView so it works as a single-choice picker. The caller supplies items and calls
 * showSelection from its own click handling. The dialog writes the tapped row back through
 * setSelectedIndex, so the view's text always matches the stored index. The item list and the
 * selected index are the shared state, and setItems checks the index again so it never points past
 * a shorter list.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that acts as a spinner: a click (through the caller's listener) opens a dialog
 * with the items, and the chosen item's text is shown in the view. Nothing chosen shows the prompt
 * as hint.
 *
 * @param <T> The item type; items are shown by their toString().
 */
public class SelectionSpinner<T> {
    private final TextView view;
    private final int promptResId;
    private final List<T> items = new ArrayList<>();
    /**
     * -1 means nothing is chosen; the text is then empty, so the hint set in the constructor
     * shows.
     */
    private int selectedIndex = -1;
    private View.OnClickListener selectionListener;
    private AlertDialog dialog;

    public SelectionSpinner(TextView view, int promptResId) {
        this.view = view;
        this.promptResId = promptResId;
        // The hint shows whenever the text is empty, which is how the prompt appears with no
        // choice made.
        view.setHint(promptResId);
    }

    public TextView getView() {
        return view;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Applies the old index to the new list: index 3 with a new two-item list becomes -1 and
        // the text clears, while index 1 keeps its place but shows the new item's text.
        setSelectedIndex(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public T getSelectedItem() {
        // setSelectedIndex keeps the index below items.size(), and setItems runs it again, so get
        // stays within the list.
        return selectedIndex < 0 ? null : items.get(selectedIndex);
    }

    /**
     * Chooses the item at index; an index outside the items clears the choice.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index >= 0 && index < items.size() ? index : -1;
        // String.valueOf shows a null item as the text "null" rather than throwing.
        view.setText(selectedIndex < 0 ? "" : String.valueOf(items.get(selectedIndex)));
    }

    /**
     * Called with the spinner's view after the user chose an item.
     */
    public void setOnSelectionListener(View.OnClickListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Whether the choice dialog is open.
     */
    public boolean isActive() {
        return dialog != null && dialog.isShowing();
    }

    public void showSelection(Context context, View anchor) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // A new dialog is built on every call and kept in the field, so isActive reports on the
        // latest one; a selectedIndex of -1 opens it with no row checked.
        dialog = new AlertDialog.Builder(context)
                .setTitle(promptResId)
                .setSingleChoiceItems(labels, selectedIndex, (dialogInterface, which) -> {
                    // The choice is stored before the listener runs, so the listener can already
                    // read getSelectedItem.
                    setSelectedIndex(which);
                    dialogInterface.dismiss();
                    if (selectionListener != null) {
                        // The listener receives the anchor passed to showSelection, which need not
                        // be this spinner's text view.
                        selectionListener.onClick(anchor);
                    }
                })
                .create();
        dialog.show();
    }
}
