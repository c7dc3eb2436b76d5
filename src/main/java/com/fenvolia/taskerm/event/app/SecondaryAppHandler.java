package com.fenvolia.taskerm.event.app;

import android.app.Activity;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

/**
 * The secondary app was opened: the event goes to the running monitor, if a profile wants it.
 */
public final class SecondaryAppHandler {
    private SecondaryAppHandler() {
    }

    public static void handle(Activity activity) {
        EventBase.trigger$default(EventRegistry.getEvent(2077), activity, null, new SecondaryAppOpenedInput(null, 1, null), null, null, null, 56, null);
    }
}
