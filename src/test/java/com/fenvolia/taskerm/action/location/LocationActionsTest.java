/*
 * Runs the location actions under Robolectric and checks the task variables each run leaves.
 * Set-up grants both location permissions, installs a package with the Google Play Services name
 * and turns location on. Each test builds or edits an Action and runs it through ActionRuns. For
 * Get Current Location, run() sends the given fixes one per poll, and only once the action is
 * listening on GPS. All tests share the one LocationManager, so a change made partway through a
 * test, such as turning location off, holds for every later run in that test.
 */
package com.fenvolia.taskerm.action.location;

import static com.fenvolia.taskerm.action.TaskScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.action.TaskScreens;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Task;

/** Get Current Location on the fixes of Robolectric's LocationManager, and Pick Location on the map picker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationActionsTest {
    /**
     * Both the fixes and the polled location requests use this provider, so a fix only reaches the
     * action if it listens on GPS.
     */
    private static final String GPS = LocationManager.GPS_PROVIDER;
    private LocationManager locations;

    @Before
    public void device() {
        // Fine and coarse are granted so the action's permission check passes in every test; the
        // switch-on test also grants secure settings.
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The action will not run without a package of this name, as the last assertion of the
        // timeout test shows once it is deleted.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(ActionRuns.app().getPackageManager()).installPackage(playServices);
        locations = ActionRuns.app().getSystemService(LocationManager.class);
        // Location starts on, and tests that need it off switch it off themselves.
        shadowOf(locations).setLocationEnabled(true);
    }

    /**
     * Longitude is fixed at -9.1, so every expected coordinate string ends in ",-9.1". The time
     * stamps are set here but rewritten in run() at the moment each fix is sent.
     */
    private static Location fix(double latitude, float accuracy, float speed, double altitude) {
        Location fix = new Location(GPS);
        fix.setLatitude(latitude);
        fix.setLongitude(-9.1);
        fix.setAccuracy(accuracy);
        fix.setSpeed(speed);
        fix.setAltitude(altitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Runs the action, the GPS sending the fixes a second apart while the action listens. */
    private Task run(Action action, Location... fixes) throws InterruptedException {
        // A one-element array, so the polling lambda can move the index forward between calls.
        int[] sent = {0};
        return ActionRuns.run(() -> {
            // A fix is sent only while some remain and after the action has registered a GPS
            // request; sent any earlier, it would reach no listener and be lost. Each poll sends
            // at most one fix.
            if (sent[0] < fixes.length && !shadowOf(locations).getLocationRequests(GPS).isEmpty()) {
                // Advancing the clock a second before each fix spaces the fixes one second apart
                // in simulated time. Restamping them makes each one look fresh to the action's
                // checks.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                fixes[sent[0]].setTime(System.currentTimeMillis());
                fixes[sent[0]].setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fixes[sent[0]++]);
            }
        }, action);
    }

    /** In the editor: the comparison button of a speed or altitude row, then the value. */
    private static void compare(selvevio.yamus.autoplay.clone.ActionEdit editor, int arg, String comparison, String value) throws InterruptedException {
        // Clicks the row's comparison picker and picks the named row, then types the value into
        // the dialog that follows. It then waits until the editor's field is filled, so the next
        // edit starts only after the dialog has finished.
        editor.argPickButtons[arg].performClick();
        AeSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AeSteps.clickRow(ShadowDialog.getLatestDialog(), comparison);
        AeSteps.waitFor(() -> AeSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        type((AlertDialog) ShadowDialog.getLatestDialog(), value);
        AeSteps.waitFor(() -> editor.argEdits[arg].length() > 0);
    }

    @Test
    public void getCurrentLocationWaitsForTheFirstFixThatMeetsEveryCheck() throws Exception {
        // Arg 2 at 30 is a limit that an accuracy of 80 fails. Speed must be below 5, altitude
        // above 100, and arg 5 sets a point and a radius of 200.
        Action get = ActionRuns.edit(366, editor -> {
            try {
                editor.seekBars[1].setProgress(0);
                editor.argEdits[2].setText("30");
                compare(editor, 3, "Less Than", "5");
                compare(editor, 4, "Greater Than", "100");
                editor.argEdits[5].setText("38.7,-9.1,200");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Greater Than keeps the plain value, but the Less Than row is stored in another form, so
        // both forms are checked here.
        assertEquals("1000005.0", get.getStringArg(3).getValue());
        assertEquals("100.0", get.getStringArg(4).getValue());
        // Only the last fix passes every check. The first fails on accuracy 80, the second on
        // speed 9, the third on altitude 50, and the fourth lies 0.1 degree of latitude from the
        // point, far outside 200 m. The fifth is 0.001 degree away, roughly 111 m, and has
        // accuracy 12.
        Task task = run(get, fix(38.7, 80, 1, 150), fix(38.7, 10, 9, 150), fix(38.7, 10, 1, 50), fix(38.8, 10, 1, 150), fix(38.701, 12, 1, 150));
        // No error means a passing fix came before the time ran out.
        assertNull(task.getVar("%errmsg"));
        assertEquals("38.701,-9.1", task.getVar("%gl_coordinates"));
        assertEquals("12.0", task.getVar("%gl_accuracy"));
    }

    @Test
    public void getCurrentLocationTimesOutOrFallsBackToTheLastLocation() throws Exception {
        Action get = new Action(366);
        // Arg 1 is the wait in seconds, and it appears in the timeout message.
        get.setArg(1, 5);
        get.setArg(2, "30");
        // The only fix fails the accuracy limit of 30, so the run ends with the timeout message.
        assertEquals("No location that meets the conditions in 5 seconds", run(get, fix(38.7, 80, 1, 150)).getVar("%errmsg"));
        // With arg 7 ticked, the failing fix is given back (accuracy 80) instead of an error.
        get.setArg(7, true);
        assertEquals("80.0", run(get, fix(38.7, 80, 1, 150)).getVar("%gl_accuracy"));
        shadowOf(locations).setLastKnownLocation(GPS, fix(38.6, 40, 0, 0));
        // No fixes are sent here, so the coordinates come from the last known location at 38.6.
        assertEquals("38.6,-9.1", run(get).getVar("%gl_coordinates"));

        shadowOf(locations).setLocationEnabled(false);
        // Location off gives its own message while the package is still installed.
        assertEquals("Location is off so location can't be gotten", run(get).getVar("%errmsg"));
        shadowOf(ActionRuns.app().getPackageManager()).deletePackage("com.google.android.gms");
        // Location is still off, but the package message wins, so the package check comes before
        // the location-on check.
        assertEquals("Need Google Play Services for this action", run(get).getVar("%errmsg"));
    }

    @Test
    public void getCurrentLocationSwitchesLocationOnForTheFixAndBackOff() throws Exception {
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        Action get = new Action(366);
        get.setArg(1, 5);
        // Arg 6 lets the action turn location on for the fix, using the secure settings permission
        // granted above.
        get.setArg(6, true);
        assertEquals("38.7,-9.1", run(get, fix(38.7, 10, 1, 150)).getVar("%gl_coordinates"));
        // Once the fix has been given, location mode is back off.
        assertEquals(Settings.Secure.LOCATION_MODE_OFF, Settings.Secure.getInt(ActionRuns.app().getContentResolver(), Settings.Secure.LOCATION_MODE));
    }

    @Test
    public void pickLocationGivesThePickedPointAndRadius() throws Exception {
        // Arg 1 is the prompt and arg 3 the starting point with a radius of 250.
        Action pick = ActionRuns.edit(368, editor -> {
            editor.argEdits[1].setText("Where?");
            editor.checkBoxes[2].setChecked(true);
            editor.argEdits[3].setText("38.7,-9.1,250");
        });
        // The dialog answer changes only the first text field, the latitude, to 38.75 and
        // confirms. Longitude and radius therefore come from arg 3 unchanged.
        Task task = TaskScreens.run(dialog -> {
            AeSteps.find(dialog.getWindow().getDecorView(), EditText.class).setText("38.75");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }, pick);
        assertEquals("38.75", task.getVar("%pl_latitude"));
        assertEquals("-9.1", task.getVar("%pl_longitude"));
        assertEquals("250", task.getVar("%pl_radius"));
        // Cancelling the dialog sets %errmsg instead of the %pl_ variables.
        task = TaskScreens.run(dialog -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(), pick);
        assertEquals("Location not picked", task.getVar("%errmsg"));
    }
}
