/*
 * Click listener that opens the given spinner's choices, passing the stored Context and the
 * clicked view.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.customviews.SelectionSpinner;

/**
 * Opens a spinner's choices when its view is clicked.
 */
public class SpinnerClickListener implements View.OnClickListener {
    private final Context context;
    /**
     * The wildcard lets one listener serve spinners of any item type.
     */
    private final SelectionSpinner<?> spinner;

    public SpinnerClickListener(Context context, SelectionSpinner<?> spinner) {
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    public void onClick(View view) {
        spinner.showSelection(context, view);
    }
}
