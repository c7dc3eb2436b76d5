/*
 * Binds a LogCatEvent to EventTriggerHelper with LogCatInput as its input type.
 */
package com.fenvolia.taskerm.event.system;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class LogCatTriggerHelper extends EventTriggerHelper<LogCatInput> {
    public LogCatTriggerHelper(LogCatEvent event) {
        super(event);
    }
}
