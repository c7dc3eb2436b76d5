/*
 * Helpers that turn epoch milliseconds into a Calendar, format a date and time in the device's
 * chosen formats, and sleep.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static Calendar toCalendar(long millis) {
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Date and time in the user's formats, e.g. "21/03/2024 14:05". */
    public static String formatDateTime(Context context, Calendar calendar) {
        return DateFormat.getDateFormat(context).format(calendar.getTime()) + " "
                + DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /** Waits, giving up early when the thread is interrupted. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers still see the interruption after sleep
            // returns early.
            Thread.currentThread().interrupt();
        }
    }
}
