/*
 * Turns one fingerprint gesture code into a FingerprintGestureInput with a Boolean for each swipe
 * direction. It fires event 2087 with that input and an OutputFingerprintGesture built from the
 * same code. The code is all static and stateless, and the private constructor keeps the class
 * from being instantiated.
 */
package com.fenvolia.taskerm.event.hardware;

import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN;
import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT;
import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT;
import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP;

import android.content.Context;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

/**
 * The accessibility service reports a fingerprint swipe here (FingerprintGestureController
 * callback); the event goes to the running monitor.
 */
public final class FingerprintGestureHandler {
    private FingerprintGestureHandler() {
    }

    public static void handle(Context context, int gesture) {
        // Each flag is true only when the code equals that direction's constant, so a code
        // matching none of the four gives four false values, never null.
        FingerprintGestureInput input = new FingerprintGestureInput(null, gesture == FINGERPRINT_GESTURE_SWIPE_LEFT,
                gesture == FINGERPRINT_GESTURE_SWIPE_RIGHT, gesture == FINGERPRINT_GESTURE_SWIPE_UP, gesture == FINGERPRINT_GESTURE_SWIPE_DOWN);
        EventBase.trigger$default(EventRegistry.getEvent(2087), context, null, input, new OutputFingerprintGesture(context, gesture), null, null, 48, null);
    }
}
