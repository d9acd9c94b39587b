/*
 * Shows a DatePicker inside the shared picker dialog from PickerDialogFragment. It starts at the
 * date stored in the arguments, and days before today are blocked. The positive button reports the
 * picker's date and Clear reports -1 for all three values, both through the host activity. The
 * host's boolean answer goes into valueSet, which the base class passes on when the dialog
 * dismisses.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import java.util.Calendar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * Date picker dialog reporting to its host activity, which implements {@link DatePickerListener}.
 * Besides the chosen date it offers Clear, reported as -1 for year, month and day.
 */
public class DatePickerFragment extends PickerDialogFragment
{
    public enum AllowedDateType
    {
        /** Today and later. */
        Future
    }

    public interface DatePickerListener extends PickerListener
    {
        /**
         * @param month 0-based as in {@link Calendar}; all values are -1 when the date was cleared.
         * @return whether the date was taken
         */
        boolean onDateSet(DatePickerFragment dialog, int year, int month, int day);
    }

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive";

    /**
     * The framework recreates fragments through a public no-argument constructor; the values then
     * come back from the saved arguments bundle.
     */
    public DatePickerFragment()
    {
    }

    /**
     * @param allowedDateType the dates that can be picked: {@link AllowedDateType#Future} is the only kind.
     */
    public DatePickerFragment(int year, int month, int day, AllowedDateType allowedDateType, CharSequence title)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        args.putCharSequence(ARG_TITLE, title);
        setArguments(args);
    }

    public void setPositiveButtonText(String text)
    {
        // requireArguments throws when no arguments are set, so call this after the five-argument
        // constructor and before the dialog is built, since onCreateDialog reads the text.
        requireArguments().putString(ARG_POSITIVE, text);
    }

    private void report(int year, int month, int day)
    {
        // The host activity must implement DatePickerListener, or the cast throws
        // ClassCastException.
        valueSet = ((DatePickerListener) requireActivity()).onDateSet(this, year, month, day);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = requireArguments();
        final DatePicker picker = new DatePicker(requireContext());
        // The month is 0-based, as in Calendar. No change listener is passed because the date is
        // only read when the positive button is pressed.
        picker.init(args.getInt(ARG_YEAR), args.getInt(ARG_MONTH), args.getInt(ARG_DAY), null);
        Calendar today = Calendar.getInstance();
        DateUtil.setToStartOfDay(today);
        // The lower limit is the start of today, not the current moment, so today can still be
        // picked while earlier days are blocked.
        picker.setMinDate(today.getTimeInMillis());
        return buildDialog(args.getCharSequence(ARG_TITLE), picker)
                .setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // getMonth is 0-based, which matches what DatePickerListener documents.
                        report(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                })
                .setNeutralButton(R.string.wp_datetimepicker_clear, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Clear reports -1 for year, month and day; the host tells this apart from
                        // a real date by those values.
                        report(-1, -1, -1);
                    }
                })
                .create();
    }
}
