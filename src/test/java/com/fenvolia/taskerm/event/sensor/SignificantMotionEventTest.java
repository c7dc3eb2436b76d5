package com.fenvolia.taskerm.event.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;

import selvevio.yamus.autoplay.clone.EventsHarness;

/**
 * Checks that a "Significant Motion" profile fires on a one-shot trigger and that the trigger is
 * requested again afterwards. A shadow of the system sensor manager records the listener passed to
 * a trigger request and clears it on cancel. The test builds a wake-up sensor marked one-shot,
 * adds it to the manager, starts the harness, then fires the recorded listener by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignificantMotionEventTest.TriggerSensors.class)
public class SignificantMotionEventTest {
    /** Robolectric's sensor manager with the one-shot trigger requests it lacks. */
    @Implements(className = "android.hardware.SystemSensorManager", isInAndroidSdk = false)
    public static class TriggerSensors extends ShadowSensorManager {
        /**
         * Static so the test can read it; holds the last requested listener, or null after a
         * cancel.
         */
        static TriggerEventListener requested;

        @Implementation
        protected boolean requestTriggerSensorImpl(TriggerEventListener listener, Sensor sensor) {
            requested = listener;
            return true;
        }

        @Implementation
        protected boolean cancelTriggerSensorImpl(TriggerEventListener listener, Sensor sensor, boolean disable) {
            requested = null;
            return true;
        }
    }

    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        h.close();
    }

    @Test
    public void motionTriggerRunsTheTask() throws Exception {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION);
        shadowOf(sensor).setWakeUpFlag(true);
        Field flags = Sensor.class.getDeclaredField("mFlags");
        flags.setAccessible(true);
        // mFlags is private, so it is set by reflection. The one-shot reporting mode goes in
        // shifted left by one bit, and OR keeps the wake-up bit set above.
        flags.setInt(sensor, flags.getInt(sensor) | (Sensor.REPORTING_MODE_ONE_SHOT << 1));
        shadowOf((SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        h.start();
        h.addEventProfile("Significant Motion", null, h.storeTask("%Moved", "yes"));
        h.monitorOn();

        // This is only non-null if turning monitoring on requested the trigger sensor.
        TriggerEventListener listener = TriggerSensors.requested;
        // The listener is fired with a null event, so the code it reaches must not read the
        // event's fields.
        listener.onTrigger(null);
        assertTrue(EventsHarness.runTasks());
        assertEquals("yes", EventsHarness.global("%Moved"));
        // Non-null after firing shows a new request followed the one-shot trigger.
        assertNotNull("requested again", TriggerSensors.requested);
    }
}
