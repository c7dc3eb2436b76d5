/*
 * Binds a SignificantMotionEvent to EventTriggerHelper, with the empty SignificantMotionInput as
 * its input type; there is no code of its own.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class SignificantMotionTriggerHelper extends EventTriggerHelper<SignificantMotionInput> {
    public SignificantMotionTriggerHelper(SignificantMotionEvent event) {
        super(event);
    }
}
