/*
 * Runs the Camera action (code 367) and Load Last App (code 22) from tasks and checks the activity
 * each one starts through the shadow application's queue of started intents. Camera is checked
 * with no camera app, with one registered for image capture, and in toggle mode after an
 * accessibility event reports the camera app in front. Load Last App is checked with no usage
 * history and then with three recorded resumes.
 */
package com.fenvolia.taskerm.action.launch;

import static com.fenvolia.taskerm.action.ActionRuns.app;
import static com.fenvolia.taskerm.action.ActionRuns.edit;
import static com.fenvolia.taskerm.action.ActionRuns.error;
import static com.fenvolia.taskerm.action.ActionRuns.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.accessibility.AccessibilityEvent;

import com.fenvolia.taskerm.action.ActionRuns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;

/** Camera and Load Last App edited in ActionEdit and run from a task: the activities they start, and their errors. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionsTest {
    /**
     * Takes the next intent from the started queue, so each call returns a later one and gives
     * null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void cameraOpensTheCameraAppAndTogglesBackHomeFromIt() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Spinner 0 at 1 is the mode used to open the camera; mode 2 below toggles.
        Action on = edit(367, editor -> editor.spinners[0].setSelection(1));
        // Clears intents left over from editing so the checks see only those started by the runs.
        shadowOf(app()).clearNextStartedActivities();
        // With activity checking on, starting an intent no activity can take fails, which the
        // action reports as no camera app.
        shadowOf(app()).checkActivities(true);
        assertEquals("No camera app found", error(run(on)));

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // The DEFAULT category is needed for an implicit intent sent through startActivity to
        // resolve to this activity.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Checking is turned off again so later starts, such as the home intent, do not fail for
        // lack of a handler.
        shadowOf(app()).checkActivities(false);
        run(on);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());

        ServiceController<MyAccessibilityService> service = Robolectric.buildService(MyAccessibilityService.class).create();
        AccessibilityEvent front = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        front.setPackageName(camera.getPackageName());
        // The event reports the camera package as the window in front, which the toggle run then
        // acts on.
        service.get().onAccessibilityEvent(front);
        service.destroy();
        Action toggle = new Action(367);
        // With the camera in front, toggle mode goes back home instead of opening it again.
        toggle.setArg(0, 2);
        run(toggle);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void loadLastAppLaunchesTheAppBeforeTheOneInFront() throws Exception {
        ActionRuns.installApp("com.example.mail", "Mail");
        ActionRuns.installApp("com.example.maps", "Maps");
        Action load = edit(22, editor -> { });
        shadowOf(app()).clearNextStartedActivities();
        // With no recorded usage there is no app to choose.
        assertEquals("Couldn't find a last app to launch", error(run(load)));

        // The app's own package is among the three recorded apps, and mail is the one expected to
        // be launched.
        ActionRuns.used("com.example.mail", UsageEvents.Event.ACTIVITY_RESUMED, 120);
        ActionRuns.used(app().getPackageName(), UsageEvents.Event.ACTIVITY_RESUMED, 90);
        ActionRuns.used("com.example.maps", UsageEvents.Event.ACTIVITY_RESUMED, 60);
        assertNull(error(run(load)));
        assertEquals("com.example.mail", nextStarted().getComponent().getPackageName());
    }
}
