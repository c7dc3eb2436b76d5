/*
 * Checks that a window-state change from the chosen package fires an "App Changed" profile, whose
 * task copies %app_package into a global. The harness is started, the profile added and monitoring
 * switched on before the event reaches the accessibility service. The service is built once per
 * test instance, and close tears it down with the harness.
 */
package com.fenvolia.taskerm.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import selvevio.yamus.autoplay.clone.EventsHarness;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;

@RunWith(RobolectricTestRunner.class)
public class AppChangedEventTest {
    private final EventsHarness h = new EventsHarness();
    private final MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);

    @After
    public void close() {
        h.close();
        service.onDestroy();
    }

    @Test
    public void appComingToTheFrontRunsTheTask() {
        h.start();
        h.addEventProfile("App Changed", e -> e.valueEdits[1].setText("com.example.maps"), h.storeTask("%InFront", "%app_package"));
        h.monitorOn();

        AccessibilityEvent window = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        window.setPackageName("com.example.maps");
        service.onAccessibilityEvent(window);
        // Advances the main looper's clock by two seconds so delayed work queued by the event runs
        // before tasks are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(EventsHarness.runTasks());
        assertEquals("com.example.maps", EventsHarness.global("%InFront"));
    }
}
