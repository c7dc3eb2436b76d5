/*
 * Collects event definitions into a ConfigurableRegistry of TaskerEvent entries described by
 * EventSpec.
 */
package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import com.fenvolia.taskerm.configurable.ConfigurableRegistry;

import kotlin.jvm.internal.Intrinsics;

public final class ActionList extends ConfigurableRegistry<EventBase<?, ?, ?, ?>, TaskerEvent, EventSpec> {
    public ActionList(EventBase<?, ?, ?, ?>... actions) {
        // Starts from an empty registry and then adds the given events in argument order.
        this();
        Intrinsics.checkParameterIsNotNull(actions, "actions");
        for (EventBase<?, ?, ?, ?> event : actions) {
            this.add(event);
        }
    }

    private ActionList() {
        super(new EventBase[0]);
    }
}
