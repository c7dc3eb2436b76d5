/*
 * Checks special-access requests from four sides. These are the Ask Permissions action walking
 * each access's settings screen, root asked for when there is none, and the notification
 * explaining how to grant secure settings for direct mobile data. The fourth is the Do Not Disturb
 * and notification-access request jobs. The test answers the reminder dialog, waits for the
 * settings intent and grants the access through a shadow or a settings write. It then returns a
 * result to the host. Success follows the access's real state, not the result code: canceled
 * results still end in Done, and RESULT_OK results can still fail.
 */
package com.fenvolia.taskerm.genericaction;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Process;
import android.provider.Settings;

import com.fenvolia.taskerm.util.ActionResult;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.RootChecker;
import selvevio.yamus.autoplay.clone.Task;

/** The special accesses asked for by the Ask Permissions action and by the missing-permission notification. */
@RunWith(RobolectricTestRunner.class)
public class GenericActionRequestsTest {
    /**
     * Action codes given to new Action.
     */
    private static final int ASK_PERMISSIONS = 319, MOBILE_DATA_DIRECT = 433;

    /**
     * A String goes to setArg as text; anything else is cast to Integer.
     */
    private static Action action(int code, Object arg) {
        Action action = new Action(code);
        if (arg instanceof String) action.setArg(0, (String) arg);
        else action.setArg(0, (Integer) arg);
        return action;
    }

    /** The reminder names the access; OK opens the access's own request, whose settings screen grants it. */
    private static void grantOnItsScreen(int labelRes, String screen, Runnable grant) {
        assertTrue(message(awaitDialog()).contains(app().getString(labelRes)));
        press(DialogInterface.BUTTON_POSITIVE);
        ActivityGenericAction request = host();
        IntentForResult settings = awaitStarted(screen);
        grant.run();
        // The grant happens before the canceled result, as a settings screen returns, so the
        // request must check the access itself.
        shadowOf(request).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * Sets the write-settings app op for this app's uid and package: MODE_ERRORED denies it,
     * MODE_ALLOWED grants it.
     */
    private static void writeSettings(int mode) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void askPermissionsOpensTheSettingsScreenOfEachAccess() {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Denied first so Ask Permissions has write settings to ask for.
        writeSettings(AppOpsManager.MODE_ERRORED);
        // The four accesses must be asked in the order of the action's argument; a different order
        // would fail the label or screen assertions.
        Task task = runTask(() -> {
            host();
            grantOnItsScreen(R.string.permission_ACCESS_NOTIFICATION_POLICY, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                    () -> shadowOf(notifications).setNotificationPolicyAccessGranted(true));
            grantOnItsScreen(R.string.permission_WRITE_SETTINGS, Settings.ACTION_MANAGE_WRITE_SETTINGS, () -> writeSettings(AppOpsManager.MODE_ALLOWED));
            grantOnItsScreen(R.string.permission_DRAW_OVERLAYS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> ShadowSettings.setCanDrawOverlays(true));
            grantOnItsScreen(R.string.permission_NOTIFICATION_ACCESS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, () -> Settings.Secure.putString(
                    app().getContentResolver(), "enabled_notification_listeners", app().getPackageName() + "/.Listener"));
        }, action(ASK_PERMISSIONS, "android.permission.ACCESS_NOTIFICATION_POLICY,android.permission.WRITE_SETTINGS,"
                + "android.permission.SYSTEM_ALERT_WINDOW,android.permission.NOTIFICATION_ACCESS"));
        // Done is only reached after all four screens return.
        assertEquals(Action.ActionStatus.Done, task.getAction(0).getStatus());
    }

    @Test
    public void rootIsAskedForButThereIsNoneSoTheActionsGoWithoutIt() {
        Task task = runTask(() -> {
            host();
            press(DialogInterface.BUTTON_POSITIVE);
            // After OK a host must start again before the task can finish.
            host();
        }, action(ASK_PERMISSIONS, "android.permission.ACCESS_SUPERUSER"));
        assertFalse(RootChecker.isRooted());
        // With no root found, the action stores this message in %errmsg.
        assertEquals("Permissions not granted", task.getVar("%errmsg"));

        // Mobile data without root needs the secure settings permission: its notification shows how to grant it.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        task = runTask(() -> waitFor("the notification", () -> shadowOf(notifications).size() > 1), action(MOBILE_DATA_DIRECT, 1));
        // Without root or WRITE_SECURE_SETTINGS, the mobile-data action fails.
        assertEquals(Action.ActionStatus.Failed, task.getAction(0).getStatus());
        Notification missing = null;
        // Keeps the last posted notification that has a content intent.
        for (Notification posted : shadowOf(notifications).getAllNotifications())
            if (posted.contentIntent != null) missing = posted;
        // Starts the notification's saved intent, as tapping it would.
        app().startActivity(shadowOf(missing.contentIntent).getSavedIntent());
        host();
        // The dialog must show the pm grant command for this package.
        assertTrue(message(awaitDialog()).contains("pm grant " + app().getPackageName() + " android.permission.WRITE_SECURE_SETTINGS"));
        // The neutral button copies the command to the clipboard.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString().endsWith("WRITE_SECURE_SETTINGS"));

        shadowOf(app()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        // Once the permission is granted, the same action succeeds with nothing to answer, and
        // mobile_data becomes 1.
        task = runTask(() -> { }, action(MOBILE_DATA_DIRECT, 1));
        assertEquals(Action.ActionStatus.Done, task.getAction(0).getStatus());
        assertEquals(1, Settings.Global.getInt(app().getContentResolver(), "mobile_data", 0));
    }

    /**
     * Always returns RESULT_OK, so whether it succeeds depends only on the access the job checks
     * afterwards.
     */
    private static ActionResult request(Activity caller, GenericActionActivity access, String screen) {
        Single<ActionResult> result = access.run(caller);
        ActivityGenericAction host = host();
        shadowOf(host).receiveResult(awaitStarted(screen).intent, Activity.RESULT_OK, null);
        return result.blockingGet();
    }

    @Test
    public void doNotDisturbAndNotificationAccessEachCheckTheirOwnAccess() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Only policy access is granted: Do Not Disturb succeeds and notification access fails.
        assertTrue(request(main, new GenericActionActivityRequestDoNotDisturbAccess(), Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).isSuccess());
        assertFalse(request(main, new GenericActionActivityRequestNotificationAccess(), Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).isSuccess());

        // The grants are swapped, and so must the outcomes be.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", app().getPackageName() + "/.Listener");
        assertFalse(request(main, new GenericActionActivityRequestDoNotDisturbAccess(), Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).isSuccess());
        assertTrue(request(main, new GenericActionActivityRequestNotificationAccess(), Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).isSuccess());
    }
}
