package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import epic.mychart.android.library.R;

/**
 * Date picker dialog reporting to its host activity, which implements {@link DatePickerListener}.
 * Besides the chosen date it offers Clear, reported as -1 for year, month and day.
 */
public class DatePickerFragment extends DialogFragment
{
    public enum AllowedDateType
    {
        All,
        /** Today and later. */
        Future
    }

    public interface DatePickerListener
    {
        /**
         * @param month 0-based as in {@link Calendar}; all values are -1 when the date was cleared.
         * @return whether the date was taken
         */
        boolean onDateSet(DatePickerFragment dialog, int year, int month, int day);

        void onPickerDismissed(boolean valueSet);

        void onPickerCancelled();
    }

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";
    private static final String ARG_ALLOWED = "allowed";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";

    private boolean valueSet;

    public DatePickerFragment()
    {
    }

    public DatePickerFragment(int year, int month, int day, AllowedDateType allowedDateType, CharSequence title)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        args.putInt(ARG_ALLOWED, allowedDateType.ordinal());
        args.putCharSequence(ARG_TITLE, title);
        setArguments(args);
    }

    public void setMessage(CharSequence message)
    {
        requireArguments().putCharSequence(ARG_MESSAGE, message);
    }

    public void setPositiveButtonText(String text)
    {
        requireArguments().putString(ARG_POSITIVE, text);
    }

    private DatePickerListener listener()
    {
        return (DatePickerListener) requireActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = requireArguments();
        final DatePicker picker = new DatePicker(requireContext());
        picker.init(args.getInt(ARG_YEAR), args.getInt(ARG_MONTH), args.getInt(ARG_DAY), null);
        if (AllowedDateType.values()[args.getInt(ARG_ALLOWED)] == AllowedDateType.Future)
        {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            picker.setMinDate(today.getTimeInMillis());
        }
        String positive = args.getString(ARG_POSITIVE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE))
                .setView(picker)
                .setPositiveButton(positive != null ? positive : getString(R.string.wp_generic_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        valueSet = listener().onDateSet(DatePickerFragment.this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                })
                .setNeutralButton(R.string.wp_datetimepicker_clear, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        valueSet = listener().onDateSet(DatePickerFragment.this, -1, -1, -1);
                    }
                })
                .setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener().onPickerCancelled();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        listener().onPickerCancelled();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (getActivity() != null)
        {
            listener().onPickerDismissed(valueSet);
        }
    }
}
