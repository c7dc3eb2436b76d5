/*
 * Runs the App Info, Interrupt Mode and Notification Channel Info actions and checks the task
 * variables they fill and the error messages they leave. Most actions are saved by ActionEdit
 * after picker dialogs. App Info is fed installed apps and usage events with chosen ages.
 * Interrupt Mode is checked against the notification manager's interruption filter, with policy
 * access both granted and refused. The channel action is checked against channels created in the
 * test.
 */
package com.fenvolia.taskerm.action.audio;

import static com.fenvolia.taskerm.action.ActionRuns.app;
import static com.fenvolia.taskerm.action.ActionRuns.clickRow;
import static com.fenvolia.taskerm.action.ActionRuns.edit;
import static com.fenvolia.taskerm.action.ActionRuns.error;
import static com.fenvolia.taskerm.action.ActionRuns.nextDialog;
import static com.fenvolia.taskerm.action.ActionRuns.run;
import static com.fenvolia.taskerm.action.ActionRuns.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.widget.EditText;

import com.fenvolia.taskerm.action.ActionRuns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Task;

/** App Info, Interrupt Mode and Notification Channel Info edited in ActionEdit and run from a task: outputs, filter, errors. */
@RunWith(RobolectricTestRunner.class)
public class AudioActionsTest {
    /**
     * The shadowed notification manager, shared by the interrupt and channel tests to set up
     * access and channels and to read the filter back.
     */
    private final NotificationManager notifications = app().getSystemService(NotificationManager.class);

    /**
     * An App Info action with the package text in arg 1, built without the editor.
     */
    private static Action appInfo(String packages) {
        Action action = new Action(335);
        action.setArg(1, packages);
        return action;
    }

    /** Arg 1's picker of the App Info editor: a mode row, then the answers typed (null: press the button) into each next dialog. */
    private static void pickPackages(ActionEdit editor, int modeRes, int button, String... answers) throws Exception {
        // Taken before the click so nextDialog waits for the picker rather than returning a dialog
        // already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        editor.argPickButtons[1].performClick();
        AlertDialog dialog = nextDialog(before);
        clickRow(dialog, app().getString(modeRes));
        // The mode row opens a second dialog; the caller picks which of its buttons is pressed
        // before any answer is typed.
        dialog = nextDialog(dialog);
        dialog.getButton(button).performClick();
        for (String answer : answers) {
            // Each answer goes into the field of the dialog that follows the previous press, then
            // OK is pressed.
            dialog = nextDialog(dialog);
            AeSteps.find(dialog.getWindow().getDecorView(), EditText.class).setText(answer);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void appInfoGivesTheNamedAppAndThePreviousOne() throws Exception {
        ActionRuns.installApp("com.example.mail", "Mail");
        ActionRuns.installApp("com.example.maps", "Maps");
        // "Maps" is the label, not the package; the action resolves it to the package installed
        // under that label.
        Task task = run(edit(335, editor -> editor.argEdits[1].setText("Maps")));
        assertEquals("com.example.maps", task.getVar("%app_package"));
        assertEquals("Maps", task.getVar("%app_name"));

        // Mail was resumed 120 s ago and Maps 60 s ago, so Maps is the latest app in front and
        // Mail the one before it. So last(1) gives Mail, while an empty package text gives Maps.
        used("com.example.mail", UsageEvents.Event.ACTIVITY_RESUMED, 120);
        used("com.example.maps", UsageEvents.Event.ACTIVITY_RESUMED, 60);
        Action previous = edit(335, editor -> {
            pickPackages(editor, R.string.select_previous_apps, AlertDialog.BUTTON_POSITIVE, "1");
            ActionRuns.waitFor("last(1)", () -> editor.argEdits[1].getText().toString().equals("last(1)"));
        });
        assertEquals("com.example.mail", run(previous).getVar("%app_package"));
        assertEquals("com.example.maps", run(appInfo("")).getVar("%app_package"));
    }

    @Test
    public void appInfoRanksTheMostOpenedApps() throws Exception {
        ActionRuns.installApp("com.example.mail", "Mail");
        ActionRuns.installApp("com.example.maps", "Maps");
        ActionRuns.installApp("com.example.news", "News");
        String[] opened = {"com.example.mail", "com.example.maps", "com.example.mail", "com.example.news", "com.example.mail", "com.example.maps"};
        for (int i = 0; i < opened.length; i++) {
            // Ages of 600, 540, 480, 420, 360 and 300 s: Mail is resumed three times, Maps twice
            // and News once.
            used(opened[i], UsageEvents.Event.ACTIVITY_RESUMED, 600 - i * 60);
        }
        Action most = edit(335, editor -> {
            // The negative button leads to three answers, which the editor joins as
            // most(opened,60:0,2). The run lists only two packages although three apps were used,
            // with Mail's 3 openings ahead of Maps.
            pickPackages(editor, R.string.select_used_apps, AlertDialog.BUTTON_NEGATIVE, "60", "0", "2");
            ActionRuns.waitFor("most(...)", () -> editor.argEdits[1].getText().toString().equals("most(opened,60:0,2)"));
        });
        Task task = run(most);
        assertEquals("com.example.mail", task.getVar("%app_package1"));
        assertEquals("3", task.getVar("%app_used1"));
        assertEquals("com.example.maps", task.getVar("%app_package2"));
        assertNull(task.getVar("%app_package3"));

        // Counting each app as in front from its resume to the next one, and the last until now,
        // Maps has 60 + 300 = 360 s against Mail's 180 s, matching the order asserted.
        task = run(appInfo("most(time,60:0,0)"));
        assertEquals("com.example.maps", task.getVar("%app_package1"));
        assertEquals("com.example.mail", task.getVar("%app_package2"));
    }

    @Test
    public void appInfoSaysWhatItCantFindOrRead() throws Exception {
        assertEquals("App Info: no app found for com.example.none", error(run(appInfo("com.example.none"))));
        assertEquals("App Info: can't read last(two)", error(run(appInfo("last(two)"))));
        // No usage events are recorded in this test, so no app counts as in front.
        assertEquals("App Info: no app in front found (needs usage access)", error(run(appInfo(""))));
    }

    @Test
    public void interruptModeSetsTheFilterOrSaysAccessIsMissing() throws Exception {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // The spinner index follows the DndMode order.
        Action priority = edit(312, editor -> editor.spinners[0].setSelection(DndMode.Priority.ordinal()));
        run(priority);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());

        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        Action none = new Action(312);
        none.setArg(0, DndMode.None.ordinal());
        // With access refused the action fails, and the filter set by the first run stays.
        assertEquals("Notification listener not enabled?", error(run(none)));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        Action unset = new Action(312);
        // %Dnd is never set in this test, so the mode read from it is empty.
        unset.getIntArg(0).setVariable("%Dnd");
        assertEquals("Do Not Disturb: No mode selected", error(run(unset)));
    }

    @Test
    public void notificationChannelInfoGivesThePickedChannelOrAll() throws Exception {
        notifications.createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH));
        notifications.createNotificationChannel(new NotificationChannel("quiet", "Quiet", NotificationManager.IMPORTANCE_LOW));
        Action alerts = edit(338, editor -> {
            Dialog before = ShadowDialog.getLatestDialog();
            editor.argPickButtons[1].performClick();
            // The picker rows show channel names; choosing Alerts writes its id into the field.
            clickRow(nextDialog(before), "Alerts");
            ActionRuns.waitFor("the channel id", () -> editor.argEdits[1].getText().toString().equals("alerts"));
        });
        Task task = run(alerts);
        assertEquals("alerts", task.getVar("%channel_id"));
        assertEquals("Alerts", task.getVar("%channel_name"));
        assertEquals(String.valueOf(NotificationManager.IMPORTANCE_HIGH), task.getVar("%channel_importance"));

        // With no channel id the action fills numbered variables. The loop stops at the first
        // missing index and checks only that both channels are present, not their order or count.
        task = run(new Action(338));
        List<String> ids = new ArrayList<>();
        for (int i = 1; task.getVar("%channel_id" + i) != null; i++) {
            ids.add(task.getVar("%channel_id" + i));
        }
        assertTrue(ids.toString(), ids.contains("alerts") && ids.contains("quiet"));

        Action none = new Action(338);
        none.setArg(1, "none");
        assertEquals("No notification channel with id none", error(run(none)));
    }
}
