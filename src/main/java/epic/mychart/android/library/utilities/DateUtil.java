/*
 * Static formatting helpers built on java.text.DateFormat and the platform's DateUtils.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats dates in the server's locale ({@link LocaleUtil#getLocale()}).
 */
public final class DateUtil {

    public enum DateFormatType {
        /**
         * The day relative to today ("Today", "Tomorrow") or the date.
         */
        RELATIVE,
        /**
         * The time of day, short style.
         */
        TIME
    }

    private DateUtil() {
    }

    /**
     * @return the date in the short style, "" for null.
     */
    public static String formatDate(Context context, Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtil.getLocale()).format(date);
    }

    /**
     * @return the date as the type asks, "" for null.
     */
    public static String format(Context context, Date date, DateFormatType type) {
        if (date == null) {
            return "";
        }
        // Any type other than TIME, null included, takes the relative path.
        if (type == DateFormatType.TIME) {
            return DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtil.getLocale()).format(date);
        }
        // Uses a day as the smallest unit. Dates within a week read as "Today", "Yesterday",
        // "Tomorrow" or a count of days, and dates further away show the date.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE).toString();
    }

    /**
     * Same as {@link #format}.
     */
    public static String formatDateTime(Context context, Date date, DateFormatType type) {
        return format(context, date, type);
    }

    public static boolean isToday(Date date) {
        // Compares against the device's current day and time zone. date must not be null.
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Sets the calendar to midnight of its day.
     */
    public static void setToStartOfDay(Calendar calendar) {
        // HOUR_OF_DAY is used rather than HOUR, so an afternoon time becomes midnight and not
        // noon. The day and time zone stay as they were.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
