/*
 * Stores three bitmasks and matches them against a Calendar. A date passes when each non-empty
 * mask has the bit for that date's weekday, month day and month. The masks round-trip through a
 * SceneBundle under keys "wd", "md" and "mo" at version 1, with the constructor reading what
 * toSceneBundle writes. describe lists the set bits as localized short names after the base
 * description.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The day context of a profile: days of the week (bit 0 = Sunday), days of the month (bit 0 =
 * the 1st) and months (bit 0 = January). An empty set does not restrict.
 */
public class DayContext extends ProfileContext {

    public static final String TYPE_NAME = "Day";

    private int weekDays;
    private int monthDays;
    private int months;

    public DayContext() {
        super(DAY);
    }

    public DayContext(SceneBundle b) {
        super(DAY, b);
        // Checks that the bundle is the Day type at version 1 before reading; a missing key reads
        // as 0, which means no restriction.
        b.expect(TYPE_NAME, 1);
        weekDays = b.getInt("wd", 0);
        monthDays = b.getInt("md", 0);
        months = b.getInt("mo", 0);
    }

    @Override
    public SceneBundle toSceneBundle(int flags) {
        SceneBundle b = writeBase(new SceneBundle(TYPE_NAME, 1));
        b.put("wd", weekDays);
        b.put("md", monthDays);
        b.put("mo", months);
        return b;
    }

    public boolean hasWeekDay(int day) {
        // day is 0-based; e.g. day 2 tests mask 4, which is Tuesday.
        return (weekDays & (1 << day)) != 0;
    }

    public void setWeekDay(int day, boolean on) {
        weekDays = on ? weekDays | (1 << day) : weekDays & ~(1 << day);
    }

    public boolean hasMonthDay(int day) {
        return (monthDays & (1 << day)) != 0;
    }

    public void setMonthDay(int day, boolean on) {
        monthDays = on ? monthDays | (1 << day) : monthDays & ~(1 << day);
    }

    public boolean hasMonth(int month) {
        return (months & (1 << month)) != 0;
    }

    public void setMonth(int month, boolean on) {
        months = on ? months | (1 << month) : months & ~(1 << month);
    }

    public boolean matches(Calendar now) {
        // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 and DAY_OF_MONTH starts at 1, hence the
        // -1, while MONTH is already 0-based; e.g. Friday 14 June tests bits 5, 13 and 5.
        return (weekDays == 0 || hasWeekDay(now.get(Calendar.DAY_OF_WEEK) - 1))
                && (monthDays == 0 || hasMonthDay(now.get(Calendar.DAY_OF_MONTH) - 1))
                && (months == 0 || hasMonth(now.get(Calendar.MONTH)));
    }

    @Override
    public String describe(Context context) {
        StringBuilder sb = new StringBuilder(super.describe(context));
        DateFormatSymbols symbols = new DateFormatSymbols();
        // getShortWeekdays is indexed 1 to 7 with Sunday at 1, so bit d uses entry d+1;
        // getShortMonths below is 0-based and is used directly.
        for (int d = 0; d < 7; d++)
            if (hasWeekDay(d))
                sb.append(" ").append(symbols.getShortWeekdays()[d + 1]);
        for (int d = 0; d < 31; d++)
            if (hasMonthDay(d))
                sb.append(" ").append(d + 1);
        for (int m = 0; m < 12; m++)
            if (hasMonth(m))
                sb.append(" ").append(symbols.getShortMonths()[m]);
        return sb.toString();
    }
}
