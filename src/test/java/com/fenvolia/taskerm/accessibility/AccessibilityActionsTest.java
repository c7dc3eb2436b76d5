/*
 * Checks the app's accessibility service from two sides: its manifest declaration, and a task
 * whose six global-action steps reach the system through it. While the task runs, each wait poll
 * calls systemFollowsTheSetting. That method connects a service instance when the app reports its
 * service enabled. When the service is switched off again, it gathers that instance's performed
 * global actions into performed and then destroys the instance. The test compares the gathered
 * list, in order, with the task's actions.
 */
package com.fenvolia.taskerm.accessibility;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.MacroEdit;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;
import selvevio.yamus.autoplay.clone.Task;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityActionsTest {
    /**
     * The connected service, or null while the setting is off; a new instance is built each time
     * the setting turns on.
     */
    private ServiceController<MyAccessibilityService> connected;
    /**
     * Global actions from every instance connected so far, in the order they were performed, kept
     * across instances.
     */
    private final List<Integer> performed = new ArrayList<>();

    /** Does what the system does when the enabled accessibility services change: connects or lets go of the app's. */
    private boolean systemFollowsTheSetting() {
        boolean enabled = MyAccessibilityService.isRunning(app());
        if (enabled && connected == null) {
            connected = Robolectric.buildService(MyAccessibilityService.class).create();
            // onServiceConnected is protected, so it is called by reflection, as the system would
            // after binding.
            ReflectionHelpers.callInstanceMethod(connected.get(), "onServiceConnected");
        } else if (!enabled && connected != null) {
            // Read before destroy, since the next connection is a new instance whose shadow starts
            // with an empty record.
            performed.addAll(shadowOf(connected.get()).getGlobalActionsPerformed());
            connected.destroy();
            connected = null;
        }
        // Always false, so inside a waitFor condition joined with || the call runs on every poll
        // and the real check after it is still evaluated.
        return false;
    }

    @Test
    public void theServiceIsDeclaredWithItsSettings() throws Exception {
        // get(0) throws if no service in the app's own package answers the accessibility
        // interface.
        ResolveInfo found = app().getPackageManager().queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE)
                .setPackage(app().getPackageName()), PackageManager.GET_META_DATA).get(0);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", found.serviceInfo.permission);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(found, app());
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_REQUEST_FINGERPRINT_GESTURES) != 0);
        assertEquals(app().getString(selvevio.yamus.autoplay.clone.R.string.accessibility_service_description), info.loadDescription(app().getPackageManager()));
    }

    @Test
    public void globalActionsPickedInTheEditorRunFromATaskThroughTheService() throws Exception {
        MacroEdit taskEditor = AeSteps.openTaskEditor(-1);
        ActionEdit editor = AeSteps.addAction(taskEditor, 245);
        AeSteps.up(editor);
        Action back = AeSteps.result(editor);
        assertEquals(245, back.getCode());

        // The edited action runs first, then five built ones. The wait ends only once all six
        // global actions have been gathered, which needs the service switched off after the last
        // one.
        Task task = runTask(() -> waitFor("the global actions", () -> systemFollowsTheSetting() || performed.size() == 6),
                back, new Action(246), new Action(247), new Action(244), new Action(219), new Action(249));
        for (int i = 0; i < 6; i++)
            assertEquals(Action.ActionStatus.Done, task.getAction(i).getStatus());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN,
                AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), performed);
        // The service was switched on for each action only, and off again after it.
        assertFalse(MyAccessibilityService.isRunning(app()));
    }
}
