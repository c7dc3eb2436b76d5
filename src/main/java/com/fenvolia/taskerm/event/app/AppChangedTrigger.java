/*
 * Binds the generic event trigger helper to App Changed events and their input type.
 */
package com.fenvolia.taskerm.event.app;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class AppChangedTrigger extends EventTriggerHelper<AppChangedInput> {
    public AppChangedTrigger(AppChangedEvent event) {
        super(event);
    }
}
