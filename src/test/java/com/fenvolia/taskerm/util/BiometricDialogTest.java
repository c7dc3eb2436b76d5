/*
 * Drives BiometricDialog.authenticate through Robolectric's ShadowBiometricPrompt, idling so the
 * prompt callbacks run before each check. A failed attempt only shows a toast and leaves the
 * Single without a value. Success completes it with a success result; an error completes it with
 * an ErrorResult carrying the prompt's message.
 */
package com.fenvolia.taskerm.util;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** The platform biometric prompt's answers: a retry is only shown, success and a hard error end it. */
@RunWith(RobolectricTestRunner.class)
public class BiometricDialogTest {

    @Test
    public void theBiometricPromptAnswersThroughItsCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Single<ActionResult> first = BiometricDialog.authenticate(activity, "Unlock", "Touch the sensor");
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals("Not Recognized", ShadowToast.getTextOfLatestToast());
        // The cast shows that authenticate returns a SingleSubject, whose hasValue checks that it
        // is still pending without blocking.
        assertFalse(((SingleSubject<?>) first).hasValue());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // blockingGet returns at once here because the success callback already ran during idle.
        assertTrue(first.blockingGet().isSuccess());

        Single<ActionResult> second = BiometricDialog.authenticate(activity, "Unlock", null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        // The error string given to the prompt becomes the ErrorResult's message; the null
        // subtitle does not stop the prompt.
        assertEquals("Too many attempts", ((ErrorResult) second.blockingGet()).getMessage());
    }
}
