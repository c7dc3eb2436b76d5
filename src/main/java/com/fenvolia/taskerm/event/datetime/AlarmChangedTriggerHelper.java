/*
 * Binds an AlarmChangedEvent to EventTriggerHelper, with AlarmChangedArgs as the input type; there
 * is no code of its own.
 */
package com.fenvolia.taskerm.event.datetime;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class AlarmChangedTriggerHelper extends EventTriggerHelper<AlarmChangedArgs> {
    public AlarmChangedTriggerHelper(AlarmChangedEvent event) {
        super(event);
    }
}
