/*
 * Each test builds one system action, either in a new task's editor with EditSteps.edit or
 * directly from its arguments, and runs it with runTask. runTask's runnable plays the user's part
 * while the task runs, such as answering a permission request or a shortcut app's result.
 * component registers activities and services of the HELPER package with Robolectric's package
 * manager, so pickers and lookups find them. Results are read back from task variables, secure and
 * global settings, and started activities. For ADB Wifi they come from a daemon started on a free
 * local port.
 */
package com.fenvolia.taskerm.action.system;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fenvolia.taskerm.adb.AdbDaemon;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Task;

/** Ask Permissions, Set Assistant, Shortcut and ADB Wifi: edited in ActionEdit, run in a task by ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest {
    /**
     * Action codes, one per tested action, given to EditSteps.edit and to new Action.
     */
    private static final int ASK_PERMISSIONS = 319, SET_ASSISTANT = 362, SHORTCUT = 370, ADB_WIFI = 375, NEXT_ALARM = 364;
    /**
     * Package of every component that component registers.
     */
    private static final String HELPER = "org.example.helper";

    /**
     * Robolectric's package manager, where the components and permissions the actions look up are
     * registered.
     */
    private static ShadowPackageManager packages() {
        return shadowOf(app().getPackageManager());
    }

    /** An app component (activity or service) of HELPER, labelled, answering action. */
    private static ComponentName component(boolean service, String name, String label, String action) {
        // The class name is HELPER plus the suffix, so .Voice gives org.example.helper.Voice.
        ComponentName component = new ComponentName(HELPER, HELPER + name);
        // Services get the label on both the service and its application info, activities on the
        // activity only. The intent filter makes the component answer action in intent queries.
        if (service) {
            ServiceInfo info = new ServiceInfo();
            info.packageName = HELPER;
            info.name = component.getClassName();
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = HELPER;
            info.applicationInfo.nonLocalizedLabel = label;
            info.nonLocalizedLabel = label;
            packages().addOrUpdateService(info);
            packages().addIntentFilterForService(component, new IntentFilter(action));
        } else {
            ActivityInfo info = new ActivityInfo();
            info.packageName = HELPER;
            info.name = component.getClassName();
            info.nonLocalizedLabel = label;
            packages().addOrUpdateActivity(info);
            packages().addIntentFilterForActivity(component, new IntentFilter(action));
        }
        return component;
    }

    @Test
    public void askPermissionsRequestsARuntimePermissionOnce() {
        // Registering both as dangerous makes them runtime permissions that the action has to
        // request.
        for (String name : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            packages().addPermissionInfo(info);
        }
        Action camera = EditSteps.edit(ASK_PERMISSIONS, editor -> editor.argEdits[0].setText(Manifest.permission.CAMERA));
        ActivityGenericAction[] request = new ActivityGenericAction[1];
        Task task = runTask(() -> {
            // host is the screen the action starts, and the test waits until it has asked for a
            // permission before answering.
            request[0] = host();
            waitFor("the request", () -> shadowOf(request[0]).getLastRequestedPermission() != null);
            PermissionsRequest asked = shadowOf(request[0]).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            // The permission is granted in the app first, then result 0 (granted) is reported to
            // the screen, as the system would do after the user accepts.
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            request[0].onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        }, camera);
        // Done means the action finished once the grant arrived.
        assertEquals(Action.ActionStatus.Done, task.getAction(0).getStatus());

        // Granted now: no screen asks again.
        AeSteps.clearStarted();
        assertEquals(Action.ActionStatus.Done, runTask(() -> { }, camera).getAction(0).getStatus());
        assertNull(shadowOf(app()).getNextStartedActivity());

        Action microphone = new Action(ASK_PERMISSIONS);
        microphone.setArg(0, Manifest.permission.RECORD_AUDIO);
        task = runTask(() -> {
            ActivityGenericAction host = host();
            waitFor("the request", () -> shadowOf(host).getLastRequestedPermission() != null);
            PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
            // -1 reports a denial and nothing is granted, so the action ends with an error instead
            // of Done.
            host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        }, microphone);
        assertEquals("Permissions not granted", task.getVar("%errmsg"));
    }

    @Test
    public void setAssistantPicksAnAssistantAppAndPointsTheSecureSettingsAtIt() {
        // Both services share the label Helper and the package, so one row in the picker stands
        // for the app that offers them.
        ComponentName voice = component(true, ".Voice", "Helper", "android.service.voice.VoiceInteractionService");
        ComponentName recognizer = component(true, ".Recognizer", "Helper", "android.speech.RecognitionService");
        Action action = EditSteps.edit(SET_ASSISTANT, editor -> {
            // The first pick button lists assistant apps; waiting for a showing AlertDialog keeps
            // the click from coming before the list is up.
            editor.argPickButtons[0].performClick();
            waitFor("the assistants", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AeSteps.clickRow(ShadowDialog.getLatestDialog(), "Helper");
            waitFor("the pick", () -> editor.argEdits[0].length() > 0);
        });
        // The pick stores the package, not a component.
        assertEquals(HELPER, action.getStringArg(0).getValue());
        // The run writes secure settings, which needs these grants.
        shadowOf(app()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS", Manifest.permission.WRITE_SETTINGS);

        Task task = runTask(() -> { }, action);

        assertNull(task.getVar("%errmsg"));
        // Each of the three settings gets the flattened short name of the matching HELPER service.
        assertEquals(voice.flattenToShortString(), Settings.Secure.getString(app().getContentResolver(), "assistant"));
        assertEquals(voice.flattenToShortString(), Settings.Secure.getString(app().getContentResolver(), "voice_interaction_service"));
        assertEquals(recognizer.flattenToShortString(), Settings.Secure.getString(app().getContentResolver(), "voice_recognition_service"));

        Action notAnAssistant = new Action(SET_ASSISTANT);
        // This app offers no voice interaction service, so the run fails and leaves assistant as
        // the earlier run set it.
        notAnAssistant.setArg(0, app().getPackageName());
        assertEquals("Couldn't find assistant for the selected app", runTask(() -> { }, notAnAssistant).getVar("%errmsg"));
        assertEquals(voice.flattenToShortString(), Settings.Secure.getString(app().getContentResolver(), "assistant"));
    }

    @Test
    public void shortcutMadeByItsAppIsStartedByTheTask() {
        // An activity answering ACTION_CREATE_SHORTCUT is what the shortcut picker lists under its
        // label.
        ComponentName maker = component(false, ".MakeShortcut", "Direct Page", Intent.ACTION_CREATE_SHORTCUT);
        // The intent the maker hands back; its component and extra are checked after the run.
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName(HELPER, HELPER + ".Page").putExtra("page", 3);
        Action action = EditSteps.edit(SHORTCUT, editor -> {
            editor.argPickButtons[1].performClick();
            waitFor("the shortcut apps", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AeSteps.clickRow(ShadowDialog.getLatestDialog(), "Direct Page");
            ActivityGenericAction host = host();
            // Picking the row starts the maker for a result from host, and the test answers
            // RESULT_OK with the shortcut intent, as the maker would.
            Intent started = awaitStarted(Intent.ACTION_CREATE_SHORTCUT).intent;
            assertEquals(maker, started.getComponent());
            shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut));
            waitFor("the shortcut", () -> editor.argEdits[1].length() > 0);
        });
        // Clears the starts made while editing, so the next started activity is the run's.
        AeSteps.clearStarted();

        Task task = runTask(() -> { }, action);

        assertNull(task.getVar("%errmsg"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(shortcut.getComponent(), started.getComponent());
        assertEquals(3, started.getIntExtra("page", 0));
        // The run starts the stored intent with its component and extra intact and
        // FLAG_ACTIVITY_NEW_TASK added.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An action with no arguments has no shortcut to start.
        assertEquals("No shortcut URI specified", runTask(() -> { }, new Action(SHORTCUT)).getVar("%errmsg"));
    }

    @Test
    public void queryNextAlarmReadsTheAlarmClockMovedByTheMinutes() {
        // Seek bar 1 at 45 is stored as -15 in arg 1, the minutes added to the alarm time.
        Action query = EditSteps.edit(NEXT_ALARM, editor -> editor.seekBars[1].setProgress(45));
        assertEquals(-15, query.getIntArg(1).getValue());
        // With no alarm clock set, the run succeeds but leaves the variables unset.
        Task task = runTask(() -> { }, query);
        assertNull(task.getVar("%errmsg"));
        assertNull(task.getVar("%na_time"));

        // An alarm clock one hour ahead set by this app, so %na_package is the app's own package.
        long at = System.currentTimeMillis() + 3600_000L;
        PendingIntent show = PendingIntent.getActivity(app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        app().getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(at, show), show);
        task = runTask(() -> { }, query);
        // -15 minutes is 900000 ms earlier. %na_time holds the result in whole seconds and
        // %na_formatted holds it as a short date and time.
        long shifted = at - 15 * 60000L;
        assertEquals(String.valueOf(shifted / 1000), task.getVar("%na_time"));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(shifted)), task.getVar("%na_formatted"));
        assertEquals(app().getPackageName(), task.getVar("%na_package"));
    }

    @Test
    public void adbWifiRunsTheCommandThroughTheDaemonAtTheSettingsPort() throws Exception {
        int port;
        // Binding port 0 and closing the socket gives a port number that is then free for the
        // daemon.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The port reaches the daemon and the action through this pref, and debugging starts
        // switched on, so the first run needs no toggle.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("adbWifiPort", port).commit();
        Settings.Global.putInt(app().getContentResolver(), "adb_wifi_enabled", 1);
        AdbDaemon.start(app());
        try {
            Action action = EditSteps.edit(ADB_WIFI, editor -> editor.argEdits[1].setText("echo hello; echo $((6 * 7))"));
            // The shell output comes back line by line: hello, then 6 * 7 evaluated to 42.
            assertEquals("hello\n42\n", runTask(() -> { }, action).getVar("%aw_output"));

            // Toggling debugging switches it on for the command and off after it (a secure setting).
            Settings.Global.putInt(app().getContentResolver(), "adb_wifi_enabled", 0);
            shadowOf(app()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
            action.setArg(5, true);
            assertEquals("hello\n42\n", runTask(() -> { }, action).getVar("%aw_output"));
            // After the run the setting is back at 0, as it was before.
            assertEquals(0, Settings.Global.getInt(app().getContentResolver(), "adb_wifi_enabled", -1));
        } finally {
            // Stopping in finally keeps the daemon from outliving a failed test and frees the port
            // for the last check.
            AdbDaemon.stop(app());
        }
        // With the daemon stopped the command cannot run, and the error names host and port before
        // the cause.
        Action action = new Action(ADB_WIFI);
        action.setArg(1, "echo hello");
        action.setArg(5, true);
        assertTrue(runTask(() -> { }, action).getVar("%errmsg").startsWith("Couldn't run the command over ADB Wifi at localhost:" + port + ": "));
    }
}
