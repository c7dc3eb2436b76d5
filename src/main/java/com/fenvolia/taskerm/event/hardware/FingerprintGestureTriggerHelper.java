/*
 * Binds a FingerprintGestureEvent to EventTriggerHelper with FingerprintGestureInput as its input
 * type; there is no code of its own.
 */
package com.fenvolia.taskerm.event.hardware;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class FingerprintGestureTriggerHelper extends EventTriggerHelper<FingerprintGestureInput> {
    public FingerprintGestureTriggerHelper(FingerprintGestureEvent event) {
        super(event);
    }
}
