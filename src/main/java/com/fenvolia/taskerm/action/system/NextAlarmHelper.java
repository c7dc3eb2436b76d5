package com.fenvolia.taskerm.action.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import io.reactivex.Single;

/**
 * Reads the next alarm clock from AlarmManager.
 */
public final class NextAlarmHelper {
    private NextAlarmHelper() {
    }

    /**
     * With errorIfNone, no alarm set is an error; else it gives an output without a time.
     */
    public static Single<OutputQueryNextAlarm> getNextAlarm(Context context, boolean errorIfNone) {
        return Single.fromCallable(() -> {
            AlarmManager.AlarmClockInfo next = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
            if (next == null) {
                if (errorIfNone) {
                    throw new IllegalStateException("No alarm set");
                }
                return new OutputQueryNextAlarm(null, null);
            }
            PendingIntent show = next.getShowIntent();
            return new OutputQueryNextAlarm(next.getTriggerTime(), show != null ? show.getCreatorPackage() : null);
        });
    }

    // Default-arguments form: bit 1 of mask leaves errorIfNone false.
    public static Single<OutputQueryNextAlarm> getNextAlarm(Context context, boolean errorIfNone, int mask, Object marker) {
        return getNextAlarm(context, (mask & 1) == 0 && errorIfNone);
    }

    /**
     * The same alarm minutes later (earlier when negative).
     */
    public static OutputQueryNextAlarm applyMinutesDifference(OutputQueryNextAlarm alarm, int minutes) {
        Long time = alarm.getTimeMillis();
        return time == null || minutes == 0 ? alarm : new OutputQueryNextAlarm(time + minutes * 60000L, alarm.getPackageName());
    }
}
