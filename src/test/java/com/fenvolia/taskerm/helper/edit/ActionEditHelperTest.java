/*
 * Opens the task editor through AeSteps, adds an action by code and drives two of
 * ActionEditHelper's pick buttons, checking the text each writes into its argument field. The ADB
 * picker shows a dialog and fills its argument at once. The location picker goes through
 * ActivityGenericAction and a confirmation dialog, and fills the field later, so that test polls
 * with waitFor.
 */
package com.fenvolia.taskerm.helper.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.AeSteps.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.settings.AdbSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import selvevio.yamus.autoplay.clone.ActionEdit;

/** ActionEditHelper's own pickers: the ADB command dialog and the current location. */
@RunWith(RobolectricTestRunner.class)
public class ActionEditHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void adbCommandDialogShowsTheCommandAndFillsTheArgument() {
        ActionEdit editor = addAction(openTaskEditor(-1), 123);
        editor.argPickButtons[0].performClick();
        // Idling the main looper lets the dialog be shown before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected port comes from AdbSettings, so the assertions follow whatever port is
        // configured.
        int port = AdbSettings.getPort(app);
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("adb tcpip " + port));
        assertEquals("localhost:" + port, editor.argEdits[0].getText().toString());
    }

    @Test
    public void currentLocationFillsTheArgument() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // With fine location granted and the GPS provider enabled, this fix at 38.7,-9.1 is what
        // the picker receives.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7);
        fix.setLongitude(-9.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        ActionEdit editor = addAction(openTaskEditor(-1), 368);
        // Clears earlier started activities so awaitStarted finds the one the pick button
        // launches.
        clearStarted();
        editor.argPickButtons[3].performClick();
        start(awaitStarted(ActivityGenericAction.class.getName()), ActivityGenericAction.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> editor.argEdits[3].length() > 0);
        // Latitude and longitude come from the fix; the third field of 100 is not set on the fix
        // itself.
        assertEquals("38.7,-9.1,100", editor.argEdits[3].getText().toString());
    }
}
