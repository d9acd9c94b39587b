/*
 * Shows a TimePicker inside the shared picker dialog from PickerDialogFragment, starting at the
 * hour and minute stored in the arguments. The positive button reports the picker's time and Any
 * time reports -1 for both, through the host activity, and the answer goes into valueSet. With the
 * Future setting, a show listener connects the OK button to the picker so OK is only on while the
 * time shown is later than now.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import epic.mychart.android.library.R;

/**
 * Time picker dialog reporting to its host activity, which implements {@link TimePickerListener}.
 * Besides the chosen time it offers Any time, reported as -1 for hour and minute.
 */
public class TimePickerFragment extends PickerDialogFragment
{
    public enum AllowedTimeType
    {
        /**
         * No limit; OK stays on for any time.
         */
        All,
        /** Later than now: OK is off while an earlier time is shown. */
        Future
    }

    public interface TimePickerListener extends PickerListener
    {
        /**
         * @return whether the time was taken
         */
        boolean onTimeSet(TimePickerFragment dialog, int hour, int minute);
    }

    private static final String ARG_HOUR = "hour";
    private static final String ARG_MINUTE = "minute";
    private static final String ARG_ALLOWED = "allowed";
    private static final String ARG_TITLE = "title";

    public static TimePickerFragment newInstance(int hour, int minute, AllowedTimeType allowedTimeType, CharSequence title)
    {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HOUR, hour);
        args.putInt(ARG_MINUTE, minute);
        // A Bundle cannot hold the enum directly, so its ordinal is stored and read back through
        // values(); reordering the constants would change what saved arguments mean.
        args.putInt(ARG_ALLOWED, allowedTimeType.ordinal());
        args.putCharSequence(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The date the time is for, shown as the title.
     */
    public void setDateText(String dateText)
    {
        // Replaces the title given to newInstance; call this before the dialog is built so
        // onCreateDialog sees it.
        requireArguments().putCharSequence(ARG_TITLE, dateText);
    }

    private void report(int hour, int minute)
    {
        // The host activity must implement TimePickerListener; its answer is kept for the
        // dismissal report.
        valueSet = ((TimePickerListener) requireActivity()).onTimeSet(this, hour, minute);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = requireArguments();
        final TimePicker picker = new TimePicker(requireContext());
        // TimePicker takes the hour as 0 to 23, so the stored hour is expected in that range.
        picker.setHour(args.getInt(ARG_HOUR));
        picker.setMinute(args.getInt(ARG_MINUTE));
        final AlertDialog dialog = buildDialog(args.getCharSequence(ARG_TITLE), picker)
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        report(picker.getHour(), picker.getMinute());
                    }
                })
                .setNeutralButton(R.string.wp_datetimepicker_anytime, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        report(-1, -1);
                    }
                })
                .create();
        if (AllowedTimeType.values()[args.getInt(ARG_ALLOWED)] == AllowedTimeType.Future)
        {
            // Dialog buttons exist only once the dialog is shown, so the OK button is looked up in
            // the show listener rather than here.
            dialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface d)
                {
                    final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Sets the first state when the dialog opens: opened at 09:00 while the clock
                    // reads 10:30, OK starts off.
                    ok.setEnabled(isFuture(picker.getHour(), picker.getMinute()));
                    // Re-checks on every change, so scrolling to a later time turns OK back on.
                    picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hour, int minute)
                        {
                            ok.setEnabled(isFuture(hour, minute));
                        }
                    });
                }
            });
        }
        return dialog;
    }

    private static boolean isFuture(int hour, int minute)
    {
        Calendar now = Calendar.getInstance();
        // Compares minutes since midnight and ignores the date. At 14:05 now, 14:05 gives 845
        // against 845, which is not greater, so it is off; 14:06 gives 846 and is on.
        return hour * 60 + minute > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }
}
