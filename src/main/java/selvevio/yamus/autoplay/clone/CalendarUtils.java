/*
 * Reads the calendar provider through a ContentResolver. getCalendars maps each calendar's display
 * name to its id. getTitles and getLocations both go through eventColumn, which collects the
 * distinct non-empty values of one event column. Each query closes its cursor with
 * try-with-resources. A SecurityException (no calendar permission) is logged as a warning, and the
 * method returns whatever had been collected before it was thrown.
 */
package selvevio.yamus.autoplay.clone;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's calendars and the titles and locations of their events. Without the calendar
 * permission the lists are empty.
 */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /**
     * Calendar name to id. accountId -1 takes every account; visibleOnly and syncedOnly leave out
     * hidden and unsynced calendars.
     */
    public static Map<String, Long> getCalendars(ContentResolver resolver, long accountId, boolean visibleOnly, boolean syncedOnly) {
        Map<String, Long> calendars = new LinkedHashMap<>();
        // Starts from the always-true "1" so each optional filter can be appended as " AND ..."
        // without checking whether it is the first.
        StringBuilder where = new StringBuilder("1");
        if (visibleOnly)
            where.append(" AND ").append(CalendarContract.Calendars.VISIBLE).append("=1");
        if (syncedOnly)
            where.append(" AND ").append(CalendarContract.Calendars.SYNC_EVENTS).append("=1");
        List<String> args = new ArrayList<>();
        // accountId is compared against the calendar's own _ID column. Any value other than -1
        // therefore selects at most one calendar.
        if (accountId != -1) {
            where.append(" AND ").append(CalendarContract.Calendars._ID).append("=?");
            args.add(String.valueOf(accountId));
        }
        // Column 0 of the projection is the id and column 1 is the display name, which is the
        // order the loop below reads them.
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
                where.toString(), args.toArray(new String[0]), null)) {
            // query may return null, hence the check. LinkedHashMap keeps the provider's row
            // order. Two calendars with the same display name leave only the later row's id.
            while (c != null && c.moveToNext())
                calendars.put(c.getString(1), c.getLong(0));
        } catch (SecurityException e) {
            Log.warn("CalendarUtils", e.toString());
        }
        return calendars;
    }

    public static List<String> getTitles(ContentResolver resolver, String calendar) {
        return eventColumn(resolver, calendar, CalendarContract.Events.TITLE);
    }

    public static List<String> getLocations(ContentResolver resolver, String calendar) {
        return eventColumn(resolver, calendar, CalendarContract.Events.EVENT_LOCATION);
    }

    /**
     * The different non-empty values of column over the events of calendar (of every calendar
     * when calendar is null).
     */
    private static List<String> eventColumn(ContentResolver resolver, String calendar, String column) {
        List<String> values = new ArrayList<>();
        // With calendar null, both the selection and its args are null, so events of every
        // calendar are read.
        String where = calendar == null ? null : CalendarContract.Events.CALENDAR_DISPLAY_NAME + "=?";
        String[] args = calendar == null ? null : new String[]{calendar};
        // Passes the column itself as the sort order, so the returned list comes out ordered by
        // value.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{column}, where, args, column)) {
            while (c != null && c.moveToNext()) {
                String value = c.getString(0);
                // Nulls and empty strings are skipped and repeats are dropped by a linear contains
                // scan. For example, titles "Gym", "", "Gym", "Run" give ["Gym", "Run"].
                if (value != null && value.length() > 0 && !values.contains(value))
                    values.add(value);
            }
        } catch (SecurityException e) {
            Log.warn("CalendarUtils", e.toString());
        }
        return values;
    }
}
