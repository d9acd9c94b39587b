/*
 * Holds what the date and time pickers share. Subclasses build their dialog through buildDialog,
 * then add their own value buttons, which set valueSet from the host activity's answer. This class
 * reports cancellation and dismissal to the host. A button's click handler runs before the dialog
 * dismisses, so onPickerDismissed sees the valueSet that the click just stored.
 */
package epic.mychart.android.library.fragments;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

/**
 * The part the date and time pickers share: a dialog with a message and Cancel that reports its end
 * to the host activity, which implements {@link PickerListener}.
 */
public abstract class PickerDialogFragment extends DialogFragment
{
    public interface PickerListener
    {
        void onPickerDismissed(boolean valueSet);

        void onPickerCancelled();
    }

    private static final String ARG_MESSAGE = "message";

    /** Whether the host took the value the dialog was closed with. */
    protected boolean valueSet;

    public void setMessage(CharSequence message)
    {
        // Needs the arguments bundle that a subclass sets up first; requireArguments throws
        // otherwise.
        requireArguments().putCharSequence(ARG_MESSAGE, message);
    }

    private PickerListener listener()
    {
        // Throws IllegalStateException when detached and ClassCastException when the activity does
        // not implement PickerListener.
        return (PickerListener) requireActivity();
    }

    /**
     * @return a builder of the dialog showing the title, the message, the picker and Cancel.
     */
    protected AlertDialog.Builder buildDialog(CharSequence title, View picker)
    {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(requireArguments().getCharSequence(ARG_MESSAGE))
                .setView(picker)
                .setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel reports cancellation directly. The dialog still dismisses
                        // afterwards, so onPickerDismissed then follows with the current valueSet.
                        listener().onPickerCancelled();
                    }
                });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Back presses and outside taps come here rather than through the Cancel button.
        listener().onPickerCancelled();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Skips the report when the fragment is already detached, where listener() would throw.
        if (getActivity() != null)
        {
            listener().onPickerDismissed(valueSet);
        }
    }
}
