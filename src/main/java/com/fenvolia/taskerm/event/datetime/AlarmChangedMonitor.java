/*
 * A lazily created PublishSubject: each AlarmChangedIntent pushed into it triggers event 2084 with
 * the creator package and trigger time of the alarm that is now next. Creation and the single
 * subscription of onAlarmChanged happen once, under the class lock.
 */
package com.fenvolia.taskerm.event.datetime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

import io.reactivex.subjects.PublishSubject;

/**
 * Carries next-alarm changes from the receiver to the Alarm Changed event, which reports the
 * package and time of the alarm that is now next.
 */
public final class AlarmChangedMonitor {
    /**
     * Null until the first getInstance call.
     */
    private static PublishSubject<AlarmChangedIntent> instance;

    private AlarmChangedMonitor() {
    }

    public static synchronized PublishSubject<AlarmChangedIntent> getInstance() {
        if (instance == null) {
            instance = PublishSubject.create();
            // The handler subscribes before the subject is returned, so no item pushed through the
            // returned subject misses it.
            instance.subscribe(AlarmChangedMonitor::onAlarmChanged);
        }
        return instance;
    }

    private static void onAlarmChanged(AlarmChangedIntent changed) {
        Context context = changed.getContext();
        // getNextAlarmClock returns null when no alarm clock is set.
        AlarmManager.AlarmClockInfo next = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        PendingIntent show = next != null ? next.getShowIntent() : null;
        String packageName = show != null ? show.getCreatorPackage() : null;
        // With no next alarm, the package stays null and the time becomes 0.
        OutputAlarmChanged output = new OutputAlarmChanged(packageName, next != null ? next.getTriggerTime() : 0);
        // The args carry only the package, as input field 1, with no output variables.
        EventBase.trigger$default(EventRegistry.getEvent(2084), context, null, new AlarmChangedArgs(null, packageName), output, null, null, 48, null);
    }
}
