/*
 * Runs device-setting actions as tasks through runTask and checks what they leave behind. It looks
 * at the Settings provider's Secure, Global and System tables, the torch state of a registered
 * camera, the ringer mode, started activities, and the task's %errmsg and output variables.
 * Actions are built either through EditSteps.edit, which drives the editor widgets, or through the
 * local action helper, which sets arguments by position. Where the app lacks a grant,
 * awaitGrantNotification is passed as runTask's first argument to wait for the notification asking
 * for it. The tethering test first installs a recording connector inside TetheringManager via
 * tetheringService.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.IIntResultListener;
import android.net.ITetheringConnector;
import android.net.TetheringRequestParcel;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;

import com.fenvolia.taskerm.action.system.EditSteps;
import com.fenvolia.taskerm.location.LocationMode;
import com.fenvolia.taskerm.util.CameraTorchTest;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTelephony;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.AppSelect;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Task;

/** The device-setting actions, the custom setting and the tether helpers, run in tasks by ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Action codes handed to new Action and EditSteps.edit; the tests refer to them only by these
     * names.
     */
    private static final int LOCATION_MODE = 905, PULSE = 259, POWER_MODE = 175, RINGER_MODE = 313, SMS_APP = 252, TORCH = 511, STAY_ON = 820;
    private static final int CUSTOM_SETTING = 235, TETHER_WIFI = 113, TETHER_USB = 114;
    /**
     * Granted in the custom-setting test, and in the SMS test both granted and later denied to
     * switch between the direct write and the system dialog.
     */
    private static final String SECURE = "android.permission.WRITE_SECURE_SETTINGS";

    private static ContentResolver settings() {
        return app().getContentResolver();
    }

    /**
     * Fills argument slot i from args[i] by its runtime type, picking the Integer, Boolean or
     * String overload of setArg. A null skips the slot and leaves its default, so
     * action(CUSTOM_SETTING, 0, "act3_level", null, false, "%level") sets slots 0, 1, 3 and 4
     * only. Any other type reaches the String cast and throws ClassCastException.
     */
    private static Action action(int code, Object... args) {
        Action action = new Action(code);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) action.setArg(i, (Integer) args[i]);
            else if (args[i] instanceof Boolean) action.setArg(i, (Boolean) args[i]);
            else if (args[i] != null) action.setArg(i, (String) args[i]);
        }
        return action;
    }

    /** The notification asking for the access whose label is labelRes, once the service has posted it. */
    private static Notification awaitGrantNotification(int labelRes) {
        // Polls with waitFor until a posted notification's EXTRA_TEXT contains the resolved label.
        // The one-element array carries the match out of the lambda, since a local the lambda
        // assigns must be effectively final; if several match, the last one scanned wins.
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Notification[] found = new Notification[1];
        waitFor("the grant notification", () -> {
            for (Notification posted : shadowOf(manager).getAllNotifications()) {
                CharSequence text = posted.extras.getCharSequence(Notification.EXTRA_TEXT);
                if (text != null && text.toString().contains(app().getString(labelRes))) found[0] = posted;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void locationPowerModeAndPulseWriteTheirSettings() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The spinner position is the enum's ordinal, and that same ordinal is what the Secure
        // location_mode assertion expects.
        Action location = EditSteps.edit(LOCATION_MODE, editor -> editor.spinners[0].setSelection(LocationMode.BatterySaving.ordinal()));
        Action power = EditSteps.edit(POWER_MODE, editor -> editor.spinners[0].setSelection(1));
        Action pulse = EditSteps.edit(PULSE, editor -> editor.checkBoxes[0].setChecked(true));

        // All three actions run in one task, so a null %errmsg afterwards means none of them
        // reported an error.
        Task task = runTask(() -> { }, location, power, pulse);

        assertNull(task.getVar("%errmsg"));
        // -1 is the default returned for an absent key, so each assertion also proves the key was
        // created.
        assertEquals(LocationMode.BatterySaving.ordinal(), Settings.Secure.getInt(settings(), "location_mode", -1));
        assertEquals(1, Settings.Global.getInt(settings(), "low_power", -1));
        assertEquals(1, Settings.System.getInt(settings(), "notification_light_pulse", -1));

        // Power mode's third choice flips the current value; an unticked pulse box turns pulsing off.
        runTask(() -> { }, action(POWER_MODE, 2), action(PULSE, false));
        // The first run left low_power at 1, so the flipping choice (position 2) writes 0; another
        // flip would give 1 again.
        assertEquals(0, Settings.Global.getInt(settings(), "low_power", -1));
        assertEquals(0, Settings.System.getInt(settings(), "notification_light_pulse", -1));
    }

    @Test
    @Config(shadows = CameraTorchTest.TorchStateOnRegister.class)
    public void torchIsSetAndToggledAsPickedInTheEditor() {
        CameraManager cameras = app().getSystemService(CameraManager.class);
        // A camera "0" that reports FLASH_INFO_AVAILABLE is registered with the shadow
        // CameraManager, giving the torch action a flash-capable camera to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ((ShadowCameraManager) Shadow.extract(cameras)).addCamera("0", flash);
        Action on = EditSteps.edit(TORCH, editor -> editor.spinners[0].setSelection(1));
        Action toggle = EditSteps.edit(TORCH, editor -> {
            // Position 2 must read "Toggle" before it is picked, so the spinner's entries are
            // checked as well as the stored value.
            assertEquals("Toggle", editor.spinners[0].getItemAtPosition(2));
            editor.spinners[0].setSelection(2);
        });
        // The toggle choice is stored as the boolean argument's toggle flag rather than as true or
        // false.
        assertTrue(toggle.getBoolArg(0).isToggle());

        // On, then toggle twice gives true, false, true: each toggle inverts whatever state the
        // previous run left.
        runTask(() -> { }, on);
        assertTrue(((ShadowCameraManager) Shadow.extract(cameras)).getTorchMode("0"));
        runTask(() -> { }, toggle);
        assertFalse(((ShadowCameraManager) Shadow.extract(cameras)).getTorchMode("0"));
        runTask(() -> { }, toggle);
        assertTrue(((ShadowCameraManager) Shadow.extract(cameras)).getTorchMode("0"));
    }

    @Test
    public void stayOnWritesTheChosenPowerSources() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Position 3 is written as-is; in the platform's plugged-in flags 3 is AC (1) plus USB
        // (2).
        Action acOrUsb = EditSteps.edit(STAY_ON, editor -> editor.spinners[0].setSelection(3));

        assertNull(runTask(() -> { }, acOrUsb).getVar("%errmsg"));
        assertEquals(3, Settings.Global.getInt(settings(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, -1));

        // A mode from a variable that is not set: nothing to write.
        assertEquals("No value to set", runTask(() -> { }, action(STAY_ON, "%stayon")).getVar("%errmsg"));
        // Still 3 from the first run, so the failed run left the stored value alone.
        assertEquals(3, Settings.Global.getInt(settings(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, -1));
    }

    @Test
    public void aSettingIsNotWrittenWithoutModifySystemSettingsWhichIsAskedFor() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // POST_NOTIFICATIONS lets the grant request be posted, while the WRITE_SETTINGS app op set
        // to MODE_ERRORED is what refuses the write.
        shadowOf(app().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);

        Task task = runTask(() -> awaitGrantNotification(R.string.permission_WRITE_SETTINGS), action(PULSE, true));

        assertEquals("Error with setting", task.getVar("%errmsg"));
        // -1 means the key was never created.
        assertEquals(-1, Settings.System.getInt(settings(), "notification_light_pulse", -1));
    }

    @Test
    public void silentRingerModeNeedsDoNotDisturbAccess() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AudioManager audio = app().getSystemService(AudioManager.class);
        // AudioManager's ringer-mode constant is used directly as the spinner position, so
        // position and mode value coincide.
        Action silent = EditSteps.edit(RINGER_MODE, editor -> editor.spinners[0].setSelection(AudioManager.RINGER_MODE_SILENT));

        Task task = runTask(() -> awaitGrantNotification(R.string.permission_ACCESS_NOTIFICATION_POLICY), silent);
        assertEquals("Silent mode needs Do Not Disturb access. Check notifications", task.getVar("%errmsg"));
        // The ringer keeps its starting normal mode when the action is refused.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Granting policy access and rerunning the same action is enough for the mode to change
        // and the error to clear.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        assertNull(runTask(() -> { }, silent).getVar("%errmsg"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void smsAppIsWrittenDirectlyOrChangedThroughTheSystemDialog() {
        String sms = "org.example.sms";
        // The package gets a launcher activity so it appears in the app picker under its label,
        // and a receiver for SMS_DELIVER, the intent an app must handle to become the default SMS
        // app.
        PackageInfo messages = new PackageInfo();
        messages.packageName = sms;
        messages.applicationInfo = new ApplicationInfo();
        messages.applicationInfo.packageName = sms;
        messages.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(app().getPackageManager()).installPackage(messages);
        ComponentName main = new ComponentName(sms, sms + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        ComponentName deliver = new ComponentName(sms, sms + ".SmsReceiver");
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(deliver);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(deliver, new IntentFilter("android.provider.Telephony.SMS_DELIVER"));
        AppSelect.reset();

        // Inside the editor this opens AppSelect, lays out its list, clicks the "Messages" row,
        // confirms with OK and passes the picker's result back to the editor through
        // AeSteps.deliver.
        Action action = EditSteps.edit(SMS_APP, editor -> {
            AppSelect apps = AeSteps.start(AeSteps.started(AppSelect.class.getName()), AppSelect.class);
            ListView list = (ListView) apps.findViewById(R.id.list);
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getCount(); i++)
                if ("Messages".equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
            apps.findViewById(R.id.button_ok).performClick();
            AeSteps.deliver(editor, apps);
        });
        // The pick is stored as an app argument holding the package name.
        assertEquals(sms, action.getAppArg(0).getPackageName());

        // With the secure settings permission the setting is written.
        shadowOf(app()).grantPermissions(SECURE, Manifest.permission.WRITE_SETTINGS);
        // Clearing earlier started activities makes the null check after the run refer to this run
        // only.
        shadowOf(app()).clearNextStartedActivities();
        assertNull(runTask(() -> { }, action).getVar("%errmsg"));
        assertEquals(sms, Settings.Secure.getString(settings(), "sms_default_application"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Without it (and without root) the system's change-default dialog is opened.
        shadowOf(app()).denyPermissions(SECURE);
        // Reset to "" so that an unchanged "" after the run shows the dialog path wrote nothing
        // itself.
        Settings.Secure.putString(settings(), "sms_default_application", "");
        assertNull(runTask(() -> { }, action).getVar("%errmsg"));
        Intent change = shadowOf(app()).getNextStartedActivity();
        // The dialog intent carries the package in the "package" extra, and the null %errmsg shows
        // that opening the dialog counts as success.
        assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", change.getAction());
        assertEquals(sms, change.getStringExtra("package"));
        assertEquals("", Settings.Secure.getString(settings(), "sms_default_application"));

        // Already the default one: nothing to ask.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sms);
        assertNull(runTask(() -> { }, action).getVar("%errmsg"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        Action notSms = new Action(SMS_APP);
        // The test app itself has no SMS_DELIVER receiver, so it is rejected with its package name
        // followed by ": not a valid SMS app".
        notSms.getAppArg(0).set(app().getPackageName(), null, "App");
        assertEquals(app().getPackageName() + ": not a valid SMS app", runTask(() -> { }, notSms).getVar("%errmsg"));
    }

    @Test
    public void customSettingWritesTheValueAndReadsItBack() {
        Action write = EditSteps.edit(CUSTOM_SETTING, editor -> {
            // Position 1 targets the Secure table and 0 the Global table, as the reads below show;
            // argument 1 is the key, 2 the value and 4 the variable that receives the value read
            // back.
            editor.spinners[0].setSelection(1);
            editor.argEdits[1].setText("act3_flag");
            editor.argEdits[2].setText("on");
            editor.argEdits[4].setText("%flag");
        });
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Without WRITE_SECURE_SETTINGS the write fails, a notification asks for that permission,
        // and the key stays absent.
        Task task = runTask(() -> awaitGrantNotification(R.string.permission_WRITE_SECURE_SETTINGS), write);
        assertEquals("couldn't set the setting", task.getVar("%errmsg"));
        assertNull(Settings.Secure.getString(settings(), "act3_flag"));

        shadowOf(app()).grantPermissions(SECURE);
        task = runTask(() -> { }, write);
        assertNull(task.getVar("%errmsg"));
        assertEquals("on", Settings.Secure.getString(settings(), "act3_flag"));
        assertEquals("on", task.getVar("%flag"));

        // No value: the setting is only read.
        Settings.Global.putString(settings(), "act3_level", "7");
        // Arguments are the Global table, the key, no value, root off and the output variable:
        // nothing is written and %level gets "7".
        task = runTask(() -> { }, action(CUSTOM_SETTING, 0, "act3_level", null, false, "%level"));
        assertEquals("7", task.getVar("%level"));
        assertEquals("7", Settings.Global.getString(settings(), "act3_level"));

        // As root: there is none, so nothing is written.
        task = runTask(() -> { }, action(CUSTOM_SETTING, 0, "act3_level", "8", true));
        assertEquals("couldn't set the setting", task.getVar("%errmsg"));
        assertEquals("7", Settings.Global.getString(settings(), "act3_level"));
    }

    /**
     * Stands in for the system's tethering service behind TetheringManager: it starts tethering
     * for an app holding TETHER_PRIVILEGED and answers the others TETHER_ERROR_NO_CHANGE_TETHERING_PERMISSION.
     */
    private static List<String> tetheringService() throws Exception {
        List<String> calls = new ArrayList<>();
        Object connector = Proxy.newProxyInstance(ITetheringConnector.class.getClassLoader(), new Class<?>[]{ITetheringConnector.class}, (proxy, method, args) -> {
            // Checked on every call, so a permission granted after installation applies to later
            // calls; 0 is PackageManager.PERMISSION_GRANTED.
            boolean privileged = app().checkSelfPermission("android.permission.TETHER_PRIVILEGED") == 0;
            if (method.getName().equals("startTethering")) {
                calls.add("start " + ((TetheringRequestParcel) args[0]).tetheringType);
                ((IIntResultListener) args[3]).onResult(privileged ? 0 : 14);
            } else if (method.getName().equals("stopTethering")) {
                calls.add("stop " + args[0]);
                ((IIntResultListener) args[3]).onResult(privileged ? 0 : 14);
            }
            return null;
        });
        Field field = Class.forName("android.net.TetheringManager").getDeclaredField("mConnector");
        // setAccessible lets the test write the field whatever its access modifier.
        field.setAccessible(true);
        field.set(app().getSystemService("tethering"), connector);
        return calls;
    }

    @Test
    public void tetheringIsSwitchedThroughTheTetheringServiceWhenItLetsTheApp() throws Exception {
        List<String> calls = tetheringService();

        Task task = runTask(() -> { }, action(TETHER_WIFI, true));
        // The message is also passed as the assertion text, so a mismatch shows it.
        assertTrue(task.getVar("%errmsg"), task.getVar("%errmsg").startsWith("Unfortunately your device is blocking you from using this function."));
        task = runTask(() -> { }, action(TETHER_USB, true));
        assertTrue(task.getVar("%errmsg"), task.getVar("%errmsg").contains("TETHER_PRIVILEGED"));

        shadowOf(app()).grantPermissions("android.permission.TETHER_PRIVILEGED");
        task = runTask(() -> { }, action(TETHER_WIFI, true), action(TETHER_USB, true), action(TETHER_WIFI, false));
        assertNull(task.getVar("%errmsg"));
        // The two refused runs still reached the service and were recorded as start 0 and start 1;
        // the granted task adds start 0, start 1 and stop 0. Type 0 is TETHERING_WIFI and 1 is
        // TETHERING_USB.
        assertEquals("[start 0, start 1, start 0, start 1, stop 0]", calls.toString());
    }
}
