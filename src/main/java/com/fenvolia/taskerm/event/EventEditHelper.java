package com.fenvolia.taskerm.event;

import a.b.l;
import a.b.d.e_2;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import com.fenvolia.taskerm.helper.ActionEditResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Edit-screen helper for one event type; holds the screen and the event it edits.
 */
public abstract class EventEditHelper<TInput> extends ActionEditResult<TaskerEvent, TInput, EventEdit> {
    private final EventBase<TInput, ?, ?, ?> eventBase;

    private final EventEdit eventEdit;

    public final EventEdit getEventEdit() {
        return this.eventEdit;
    }

    /**
     * Subscriptions go through the edit screen's own helper rather than being kept here.
     */
    @Override
    public <T> void subscribe(l<T> subscribe, e_2<T> consumer) {
        Intrinsics.checkParameterIsNotNull(subscribe, "receiver$0");
        this.eventEdit.helper.subscribe(subscribe, consumer);
    }

    public EventEditHelper(EventEdit eventEdit, EventBase<TInput, ?, ?, ?> eventBase) {
        super((HasArgsEdit) eventEdit, eventBase);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
        this.eventEdit = eventEdit;
        this.eventBase = eventBase;
    }
}
