/*
 * Connects the fingerprint gesture event to the shared edit helper, typed to
 * FingerprintGestureInput.
 */
package com.fenvolia.taskerm.event.hardware;

import selvevio.yamus.autoplay.clone.EventEdit;

import com.fenvolia.taskerm.event.EventEditHelper;

public final class FingerprintGestureEventEdit extends EventEditHelper<FingerprintGestureInput> {
    public FingerprintGestureEventEdit(EventEdit eventEdit, FingerprintGestureEvent event) {
        super(eventEdit, event);
    }
}
