/*
 * Connects the alarm-changed event to the shared edit helper, typed to its AlarmChangedArgs.
 */
package com.fenvolia.taskerm.event.datetime;

import selvevio.yamus.autoplay.clone.EventEdit;

import com.fenvolia.taskerm.event.EventEditHelper;

public final class AlarmChangedEventEdit extends EventEditHelper<AlarmChangedArgs> {
    public AlarmChangedEventEdit(EventEdit eventEdit, AlarmChangedEvent event) {
        super(eventEdit, event);
    }
}
