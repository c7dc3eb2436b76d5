/*
 * Opens ActivitySecondaryApp directly, without its double-tap event, and walks its two message
 * dialogs. The first explains the screen and offers a neutral disable button. The second says the
 * screen can be enabled again in settings, and confirming it finishes the activity with its
 * component disabled.
 */
package com.fenvolia.taskerm.util;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.R;

/** The double tap on home opens the secondary-app screen; without its event it explains itself in a message dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySecondaryAppTest {

    @Test
    public void withoutItsEventTheScreenOffersToTurnItselfOff() {
        ActivitySecondaryApp screen = Robolectric.buildActivity(ActivitySecondaryApp.class).setup().get();
        AlertDialog explained = awaitDialog();
        assertEquals(app().getString(R.string.dc_secondary_app_explained), message(explained));
        assertEquals(app().getString(R.string.ml_disable), explained.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app().getString(R.string.dc_secondary_app_can_be_enabled_in_settings), message(awaitDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the screen to close", screen::isFinishing);
        // Disabling is checked on the package manager, so it holds beyond this activity instance.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), ActivitySecondaryApp.class)));
    }
}
