/*
 * Turns epoch milliseconds into a Calendar, and formats a Calendar with the device's date and time
 * settings.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static Calendar toCalendar(long millis) {
        // getInstance uses the default time zone and locale, so the same millis give different
        // fields on different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Date and time in the user's formats, separated by one space.
     */
    public static String formatDateTime(Context context, Calendar calendar) {
        return DateFormat.getDateFormat(context).format(calendar.getTime()) + " " + DateFormat.getTimeFormat(context).format(calendar.getTime());
    }
}
