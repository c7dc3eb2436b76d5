/*
 * Monitor base for events. It adds nothing to ItemMonitor except requiring a non-null name and
 * event definition, both passed up.
 */
package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.TaskerEvent;

import com.fenvolia.taskerm.base.ItemMonitor;

import kotlin.jvm.internal.Intrinsics;

public abstract class EventHelperBase<TInput> extends ItemMonitor<TInput, TaskerEvent> {
    public EventHelperBase(String name, EventBase<?, ?, ?, ?> eventBase) {
        super(name, eventBase);
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
    }
}
