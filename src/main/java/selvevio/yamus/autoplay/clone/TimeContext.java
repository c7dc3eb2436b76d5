/*
 * Holds a profile's time-of-day window and decides whether a given minute falls inside it. Each
 * end is either fixed minutes after midnight (-1 when unset) or a variable name whose value is
 * parsed as H.MM or H:MM when it is read; a non-null variable wins over the fixed minutes. The
 * fields are saved to a SceneBundle and read back under the keys fr, to, frv, tov and rep. matches
 * resolves both ends, uses the edge of the day for a missing end, treats a start after the end as
 * crossing midnight, then applies the repeat step.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * The time context of a profile: a start and an end time of day in minutes (either may be
 * missing, or come from a variable holding HH.MM), optionally repeating every few minutes.
 * A start later than the end spans midnight.
 */
public class TimeContext extends ProfileContext {

    public static final String TYPE_NAME = "Time";

    /**
     * -1 means no fixed start; the same holds for end below.
     */
    private int start = -1;
    private int end = -1;
    private String startVar;
    private String endVar;
    private int repeatMinutes;

    public TimeContext() {
        super(TIME);
    }

    public TimeContext(SceneBundle b) {
        super(TIME, b);
        b.expect(TYPE_NAME, 1);
        start = b.getInt("fr", -1);
        end = b.getInt("to", -1);
        startVar = b.getString("frv");
        endVar = b.getString("tov");
        // A missing rep reads as 0, meaning no repeat, which matches toSceneBundle writing rep
        // only when it is positive.
        repeatMinutes = b.getInt("rep", 0);
    }

    @Override
    public SceneBundle toSceneBundle(int flags) {
        SceneBundle b = writeBase(new SceneBundle(TYPE_NAME, 1));
        // fr and to are written even when -1, so an unset end reads back as unset.
        b.put("fr", start);
        b.put("to", end);
        if (startVar != null)
            b.put("frv", startVar);
        if (endVar != null)
            b.put("tov", endVar);
        if (repeatMinutes > 0)
            b.put("rep", repeatMinutes);
        return b;
    }

    public boolean hasStart() {
        return start >= 0 || startVar != null;
    }

    public boolean hasEnd() {
        return end >= 0 || endVar != null;
    }

    /**
     * Clearing the variable makes the fixed minutes take effect; setStart(-1) leaves no start at
     * all.
     */
    public void setStart(int minutes) {
        start = minutes;
        startVar = null;
    }

    public void setEnd(int minutes) {
        end = minutes;
        endVar = null;
    }

    /**
     * The fixed start is kept, but getStart ignores it while a variable is set.
     */
    public void setStartVariable(String var) {
        startVar = var;
    }

    public void setEndVariable(String var) {
        endVar = var;
    }

    public String getStartVariable() {
        return startVar;
    }

    public String getEndVariable() {
        return endVar;
    }

    public int getRepeatMinutes() {
        return repeatMinutes;
    }

    public void setRepeatMinutes(int repeatMinutes) {
        this.repeatMinutes = repeatMinutes;
    }

    /**
     * Minutes after midnight, -1 when unset or when the variable holds no time.
     */
    public int getStart(Context context) {
        return startVar == null ? start : parseTime(VarNameUtil.getValue(context, startVar));
    }

    public int getEnd(Context context) {
        return endVar == null ? end : parseTime(VarNameUtil.getValue(context, endVar));
    }

    static int parseTime(String value) {
        if (value == null)
            return -1;
        // For example "7.30" gives 7*60+30 = 450, "7" gives 420, and "7.5" gives 425 because the
        // minutes are read as a whole number; "24.00" is out of range and "" fails to parse, so
        // both give -1.
        String[] parts = value.trim().split("[.:]");
        try {
            int h = Integer.parseInt(parts[0]);
            int m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return (h >= 0 && h < 24 && m >= 0 && m < 60) ? h * 60 + m : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String formatTime(int minutes) {
        // Expects minutes of 0 or more; 450 gives "07:30".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * With a repeat, only the minutes that fall on the repeat interval from the start match.
     */
    public boolean matches(Context context, Calendar now) {
        int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // A missing start counts as 00:00 and a missing end as 23:59, but an end that is set and
        // resolves to -1 makes the whole check fail.
        int from = hasStart() ? getStart(context) : 0;
        int to = hasEnd() ? getEnd(context) : 24 * 60 - 1;
        if (from < 0 || to < 0)
            return false;
        // From 1320 (22:00) to 360 (06:00), minute 60 matches because it is at or before the end,
        // while minute 720 matches neither side.
        boolean inRange = from <= to ? (m >= from && m <= to) : (m >= from || m <= to);
        if (!inRange)
            return false;
        if (repeatMinutes > 0)
            return ((m - from + 24 * 60) % (24 * 60)) % repeatMinutes == 0;
        return true;
    }

    @Override
    public String describe(Context context) {
        StringBuilder sb = new StringBuilder(super.describe(context));
        // A variable is shown by its name, not its value; an unset end shows as empty text.
        sb.append(" ").append(startVar != null ? startVar : start >= 0 ? formatTime(start) : "");
        sb.append(" - ").append(endVar != null ? endVar : end >= 0 ? formatTime(end) : "");
        if (repeatMinutes > 0)
            sb.append(" ").append(context.getString(R.string.f_every_minutes, repeatMinutes));
        return sb.toString();
    }
}
