/*
 * Binds a SecondaryAppOpenedEvent to EventTriggerHelper with SecondaryAppOpenedInput as its input
 * type, adding no code of its own.
 */
package com.fenvolia.taskerm.event.app;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class SecondaryAppOpenedTrigger extends EventTriggerHelper<SecondaryAppOpenedInput> {
    public SecondaryAppOpenedTrigger(SecondaryAppOpenedEvent event) {
        super(event);
    }
}
