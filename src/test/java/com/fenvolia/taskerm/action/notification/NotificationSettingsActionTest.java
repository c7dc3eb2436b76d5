/*
 * Checks the Notification Settings action, code 337. Picking a channel in ActionEdit stores its
 * id, and the run then starts that channel's settings screen for this app. When another package is
 * named in arg 0, the run starts that app's notification screen instead. A start that no activity
 * can answer ends in an error naming the settings action.
 */
package com.fenvolia.taskerm.action.notification;

import static com.fenvolia.taskerm.action.ActionRuns.app;
import static com.fenvolia.taskerm.action.ActionRuns.clickRow;
import static com.fenvolia.taskerm.action.ActionRuns.edit;
import static com.fenvolia.taskerm.action.ActionRuns.error;
import static com.fenvolia.taskerm.action.ActionRuns.nextDialog;
import static com.fenvolia.taskerm.action.ActionRuns.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.fenvolia.taskerm.action.ActionRuns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.R;

/** Notification Settings edited in ActionEdit (channel picker) and run from a task: the settings screen it starts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActionTest {
    @Test
    public void opensThePickedChannelsSettingsOrTheAppsOnes() throws Exception {
        // A channel of this app, so the picker in ActionEdit has a row labelled Alerts to click.
        app().getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH));
        Action channel = edit(337, editor -> {
            Dialog before = ShadowDialog.getLatestDialog();
            editor.argPickButtons[1].performClick();
            clickRow(nextDialog(before), "Alerts");
            // The id, not the label, ends up in arg 1's field.
            ActionRuns.waitFor("the channel id", () -> editor.argEdits[1].getText().toString().equals("alerts"));
        });
        // Clears the activities started during editing, so the next one read is the settings
        // screen the run starts.
        shadowOf(app()).clearNextStartedActivities();
        run(channel);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, started.getAction());
        // With arg 0 left empty, the run targets this app's own package.
        assertEquals(app().getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("alerts", started.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // A package other than this app's and no channel give the app-level notification screen.
        Action other = new Action(337);
        other.setArg(0, "com.example.mail");
        run(other);
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals("com.example.mail", started.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // From here Robolectric refuses starts that no registered activity resolves, so the same
        // run fails and its error names the settings action.
        shadowOf(app()).checkActivities(true);
        assertTrue(error(run(other)).contains(Settings.ACTION_APP_NOTIFICATION_SETTINGS));
    }

    @Test
    public void otherAppsChannelsCantBePicked() throws Exception {
        edit(337, editor -> {
            // With another app's package in arg 0, the channel picker shows an error message in
            // place of a list.
            editor.argEdits[0].setText("com.example.mail");
            Dialog before = ShadowDialog.getLatestDialog();
            editor.argPickButtons[1].performClick();
            Dialog error = nextDialog(before);
            assertEquals(app().getString(R.string.dc_cant_find_categories_other_apps), String.valueOf(shadowOf((android.app.AlertDialog) error).getMessage()));
        });
    }
}
