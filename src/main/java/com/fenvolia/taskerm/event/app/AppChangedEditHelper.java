/*
 * Edit helper for AppChangedEvent that adds nothing to EventEditHelper except requiring a non-null
 * screen and event.
 */
package com.fenvolia.taskerm.event.app;

import selvevio.yamus.autoplay.clone.EventEdit;

import com.fenvolia.taskerm.event.EventEditHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AppChangedEditHelper extends EventEditHelper<AppChangedInput> {
    public AppChangedEditHelper(EventEdit eventEdit, AppChangedEvent event) {
        super(eventEdit, event);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }
}
