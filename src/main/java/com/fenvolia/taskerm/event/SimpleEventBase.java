/*
 * EventBase variant that fixes the monitor type to EventMonitorBase, so subclasses name only the
 * input, edit helper and trigger helper types.
 */
package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.EventSpec;

import com.fenvolia.taskerm.level.Level;

import kotlin.jvm.internal.Intrinsics;

public abstract class SimpleEventBase<TInput, THelperEdit extends EventEditHelper<TInput>, THelperTrigger extends EventTriggerHelper<TInput>> extends EventBase<TInput, THelperEdit, THelperTrigger, EventMonitorBase<TInput>> {
    @Override
    public Level getLevel() {
        return Level.Level1;
    }

    public SimpleEventBase(EventSpec spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }
}
