/*
 * Checks that the next-alarm-changed broadcast fires an "Alarm Changed" profile, whose task copies
 * %alarm_time into a global. The alarm clock is set before the broadcast so the monitor has one to
 * read.
 */
package com.fenvolia.taskerm.event.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.EventsHarness;
import selvevio.yamus.autoplay.clone.Main;

@RunWith(RobolectricTestRunner.class)
public class AlarmChangedEventTest {
    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        h.close();
    }

    @Test
    public void newNextAlarmRunsTheTask() {
        h.start();
        h.addEventProfile("Alarm Changed", null, h.storeTask("%Next", "%alarm_time"));
        h.monitorOn();

        PendingIntent show = PendingIntent.getActivity(h.app, 0, new Intent(h.app, Main.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE)).setAlarmClock(new AlarmManager.AlarmClockInfo(4102444800000L, show), show);
        // The broadcast is sent by hand, since setting the alarm alone does not send it here.
        h.app.sendBroadcast(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        assertTrue(EventsHarness.runTasks());
        assertEquals("4102444800000", EventsHarness.global("%Next"));
    }
}
