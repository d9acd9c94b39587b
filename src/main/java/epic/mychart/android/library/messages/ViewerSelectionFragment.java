/*
 * Shows a multi-choice dialog of message viewers and reports the final choice to the host
 * activity. newInstance packs the viewer list, the current choice and the confidentiality rule
 * into arguments. onCreateDialog rebuilds the ticks from them and applies the rule on every tap.
 * The checked array is shared by the dialog, the tap handler and the OK handler, and OK turns it
 * into a list in viewer order.
 */
package epic.mychart.android.library.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * Dialog listing the viewers a new message may go to, checked as currently chosen. Unchecking is
 * possible only where the patient may keep messages from viewers. OK hands the checked viewers to
 * the host activity.
 */
public class ViewerSelectionFragment extends DialogFragment {

    /**
     * Host activities receive the chosen viewers.
     */
    public interface ViewersListener {
        void onViewersSelected(ArrayList<MessageViewer> viewers);
    }

    /**
     * Argument keys written by newInstance and read back in onCreateDialog.
     */
    private static final String ARG_VIEWERS = "viewers";
    private static final String ARG_CHOSEN = "chosen";
    private static final String ARG_CONFIDENTIALITY = "confidentiality";

    /**
     * One entry per viewer, at the same index as in the viewers argument; AlertDialog writes taps
     * into it directly.
     */
    private boolean[] checked;

    public static ViewerSelectionFragment newInstance(ArrayList<MessageViewer> viewers, ArrayList<MessageViewer> chosen,
            GetMessageViewersResponse.ConfidentialitySetting confidentiality) {
        ViewerSelectionFragment fragment = new ViewerSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_VIEWERS, viewers);
        args.putParcelableArrayList(ARG_CHOSEN, chosen);
        // The enum goes in as Serializable and is compared by identity against Restrictable, so a
        // missing value counts as not restrictable.
        args.putSerializable(ARG_CONFIDENTIALITY, confidentiality);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // viewers must be present, since its size is used unchecked; chosen may be null, which
        // leaves every box clear.
        ArrayList<MessageViewer> viewers = args.getParcelableArrayList(ARG_VIEWERS);
        ArrayList<MessageViewer> chosen = args.getParcelableArrayList(ARG_CHOSEN);
        boolean restrictable = args.getSerializable(ARG_CONFIDENTIALITY) == GetMessageViewersResponse.ConfidentialitySetting.Restrictable;

        String[] names = new String[viewers.size()];
        // Filled only when empty, so a second onCreateDialog on the same instance keeps the user's
        // ticks; a new instance starts again from chosen.
        if (checked == null) {
            checked = new boolean[viewers.size()];
            for (int i = 0; i < viewers.size(); i++) {
                // Whether a viewer counts as chosen is decided by ViewerUtil.contains.
                checked[i] = chosen != null && ViewerUtil.contains(chosen, viewers.get(i));
            }
        }
        for (int i = 0; i < viewers.size(); i++) {
            names[i] = viewers.get(i).getName();
        }

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wp_compose_viewers_title)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    // Example: when restrictable, unticking the second box leaves checked[1]
                    // false, and OK then leaves that viewer out.
                    if (restrictable) {
                        checked[which] = isChecked;
                    } else {
                        // Messages can't be kept from anyone: the box and the array go back to
                        // their earlier state, which AlertDialog has already flipped in checked.
                        checked[which] = !isChecked;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, !isChecked);
                    }
                })
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> {
                    // The result keeps the order of viewers, not the order of ticking.
                    ArrayList<MessageViewer> result = new ArrayList<>();
                    for (int i = 0; i < viewers.size(); i++) {
                        if (checked[i]) {
                            result.add(viewers.get(i));
                        }
                    }
                    // A host that doesn't implement ViewersListener gets nothing, and the choice
                    // is dropped.
                    if (getActivity() instanceof ViewersListener) {
                        ((ViewersListener) getActivity()).onViewersSelected(result);
                    }
                })
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .create();
    }
}
