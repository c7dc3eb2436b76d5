/*
 * Checks that a "Fingerprint Gesture" profile with one direction ticked fires only for that
 * direction. The service is listed in the enabled accessibility services and created, and its
 * protected onServiceConnected is invoked by reflection. All of this happens before the harness
 * starts, so the service's gesture controller is ready. Swipes are then fed through the
 * controller's non-public onGesture method. A left swipe must run no task, and a right swipe runs
 * the one copying %fp_name.
 */
package com.fenvolia.taskerm.event.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.FingerprintGestureController;
import android.content.ComponentName;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import selvevio.yamus.autoplay.clone.EventsHarness;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;

@RunWith(RobolectricTestRunner.class)
public class FingerprintGestureEventTest {
    private final EventsHarness h = new EventsHarness();
    /**
     * Set in the test rather than at construction, because the secure setting has to be written
     * before the service is created.
     */
    private MyAccessibilityService service;

    @After
    public void close() {
        h.close();
        service.onDestroy();
    }

    /** Android hands a swipe to the accessibility service's gesture controller. */
    private void swipe(int gesture) throws Exception {
        // onGesture is not public, so it is looked up and made accessible; the code passes the
        // gesture on to whatever callback the service registered.
        Method onGesture = FingerprintGestureController.class.getDeclaredMethod("onGesture", int.class);
        onGesture.setAccessible(true);
        onGesture.invoke(service.getFingerprintGestureController(), gesture);
    }

    @Test
    public void swipeOfTheChosenDirectionRunsTheTask() throws Exception {
        Settings.Secure.putString(h.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(h.app, MyAccessibilityService.class).flattenToString());
        service = Robolectric.setupService(MyAccessibilityService.class);
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        h.start();
        // Only box 2 is ticked; the assertions below expect it to accept a right swipe and reject
        // a left one.
        h.addEventProfile("Fingerprint Gesture", e -> e.checkBoxes[2].setChecked(true), h.storeTask("%Swipe", "%fp_name"));
        h.monitorOn();

        swipe(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT);
        // False here means the unticked direction ran nothing.
        assertFalse(EventsHarness.runTasks());
        swipe(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT);
        assertTrue(EventsHarness.runTasks());
        assertEquals("Right", EventsHarness.global("%Swipe"));
    }
}
