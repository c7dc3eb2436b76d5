/*
 * Pairs a TaskerEvent with its extras Bundle; EventTriggerHelper dispatches it through
 * EventDispatcher when no monitor service is given.
 */
package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class EventWithBundle {
    private final TaskerEvent event;

    private final Bundle bundle;

    public final TaskerEvent getEvent() {
        return this.event;
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    public EventWithBundle(TaskerEvent event, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.event = event;
        // Only the event is checked; the bundle may be null.
        this.bundle = bundle;
    }
}
