/*
 * The event types are built lazily into a single ActionList, and each code is looked up there.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.event.app.AppChangedEvent;
import com.fenvolia.taskerm.event.app.SecondaryAppOpenedEvent;
import com.fenvolia.taskerm.event.datetime.AlarmChangedEvent;
import com.fenvolia.taskerm.event.hardware.FingerprintGestureEvent;
import com.fenvolia.taskerm.event.media.MusicTrackChangedEvent;
import com.fenvolia.taskerm.event.net.BtConnectDisconnectEvent;
import com.fenvolia.taskerm.event.sensor.SignificantMotionEvent;
import com.fenvolia.taskerm.event.system.LogCatEvent;

/**
 * Every event type the app knows, built once.
 */
public final class EventRegistry {
    /**
     * This stays null until the first getAllEvents call and then holds the same list for every
     * later caller.
     */
    private static ActionList allEvents;

    private EventRegistry() {
    }

    /**
     * Synchronized so that two threads arriving at once build the list only once; without it, both
     * could see null and each get a different list.
     */
    public static synchronized ActionList getAllEvents() {
        if (allEvents == null) {
            allEvents = new ActionList(new SecondaryAppOpenedEvent(), new AppChangedEvent(), new BtConnectDisconnectEvent(),
                    new MusicTrackChangedEvent(), new SignificantMotionEvent(), new AlarmChangedEvent(), new LogCatEvent(),
                    new FingerprintGestureEvent());
        }
        return allEvents;
    }

    /**
     * Null for a code no event type has.
     */
    public static EventBase<?, ?, ?, ?> getEvent(int code) {
        // The list is built on first use, so this works before getAllEvents was ever called.
        return getAllEvents().getByCode(code);
    }
}
