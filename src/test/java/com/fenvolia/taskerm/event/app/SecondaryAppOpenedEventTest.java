/*
 * Checks that launching the secondary-app activity fires a "Secondary App Opened" profile, whose
 * task sets a global to "yes".
 */
package com.fenvolia.taskerm.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolia.taskerm.util.ActivitySecondaryApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.EventsHarness;

@RunWith(RobolectricTestRunner.class)
public class SecondaryAppOpenedEventTest {
    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        h.close();
    }

    @Test
    public void openingTheSecondaryAppRunsTheTask() {
        h.start();
        // The event has nothing to configure, so no editor callback is passed.
        h.addEventProfile("Secondary App Opened", null, h.storeTask("%Opened", "yes"));
        h.monitorOn();

        ActivitySecondaryApp opened = Robolectric.buildActivity(ActivitySecondaryApp.class).setup().get();
        // The activity is expected to finish itself as soon as it is set up.
        assertTrue(opened.isFinishing());
        assertTrue(EventsHarness.runTasks());
        assertEquals("yes", EventsHarness.global("%Opened"));
    }
}
