/*
 * Checks the Monitor tab: gesture calibration, the monitor's notification icon and task buttons,
 * timing limits, sensor options while the screen is off, and the status bar icon. Settings is
 * opened from Main's menu or from an intent started by the event editor, then edited. Back either
 * refuses with a toast or saves. Saved values are then read from preferences, from a reopened
 * Settings, or from a MonitorService built with Robolectric, whose notification and restarts are
 * checked. The two text helpers read and write an EditText by id.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.SettingsRobot.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The Monitor tab: gestures, the monitor's notification, its timings and sensors. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMonitorTest {

    /**
     * Writes a value into the EditText with this id on the given Settings screen.
     */
    private static void text(Settings s, int id, String value) {
        ((EditText) s.findViewById(id)).setText(value);
    }

    private static String text(Settings s, int id) {
        return ((EditText) s.findViewById(id)).getText().toString();
    }

    @Test
    public void gestureCalibrationOpenedFromTheEventEditor() throws Exception {
        // Builds Main with an event editor, where choosing Significant Motion before the gestures
        // are calibrated starts Settings; that intent is reused below.
        EventsHarness h = new EventsHarness();
        h.start();
        h.addContext(ProfileContext.EVENT);
        EventEdit edit = h.open(EventEdit.class, new Intent[1]);
        EventsHarness.clickDialogRow("Significant Motion"); // a motion event while the gestures are not calibrated
        Intent intent = shadowOf(edit).getNextStartedActivity();
        // Shares the harness's Main instead of building a new one.
        SettingsRobot r = new SettingsRobot(h.main);
        Settings s = r.launch(intent);
        // That intent opens tab 1 with the calibrate button already focused.
        assertEquals(1, tab(s));
        View calibrate = s.findViewById(R.id.button_gesture_calibrate);
        assertTrue(calibrate.isFocused());

        // With no accelerometer registered, calibrating only shows a toast.
        calibrate.performClick();
        assertEquals(s.getString(R.string.f_no_sensor, s.getString(R.string.word_accelerometer)), ShadowToast.getTextOfLatestToast());
        SensorManager sensors = (SensorManager) s.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Once the shadow sensor manager has an accelerometer, calibrate registers Settings as its
        // listener.
        calibrate.performClick();
        assertTrue(shadowOf(sensors).hasListener(s));
        // accMax afterwards equals 12, the largest magnitude among the components sent in either
        // reading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {2, -12, 5}).build());
        // Real time passes beyond four seconds, so the next reading ends calibration and the
        // listener is removed.
        Thread.sleep(4100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 1, 9}).build());
        assertFalse(shadowOf(sensors).hasListener(s));
        // Calibration fills the match radius field with 3.0 and stores accMax straight away; the
        // radius itself is saved as accMR only when Back is pressed.
        assertEquals("3.0", text(s, R.id.gesture_match_radius_edit));
        assertEquals(12f, prefs().getFloat("accMax", 0), 0);

        // Sample rate and reset time survive a save and a relaunch with the same intent.
        text(s, R.id.gesture_match_sample_rate_initial_edit, "250");
        text(s, R.id.gesture_match_reset_time_edit, "1000");
        assertTrue(r.back(s));
        assertEquals(3f, prefs().getFloat("accMR", 0), 0);
        Settings again = r.launch(intent);
        assertEquals("250", text(again, R.id.gesture_match_sample_rate_initial_edit));
        assertEquals("1000", text(again, R.id.gesture_match_reset_time_edit));
    }

    @Test
    public void notificationIconAndTaskButtons() throws Exception {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        // The icon opens ImageSelect for a result; the grid item at position 3 is picked and its
        // result is fed back to Settings.
        s.findViewById(R.id.not_icon).performClick();
        IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        ImageSelect images = Robolectric.buildActivity(ImageSelect.class, pick.intent).setup().get();
        GridView grid = MainRobot.find(images.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 3, 3);
        shadowOf(s).receiveResult(pick.intent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        // The picked icon's path is the value later stored under cust_notification and looked up
        // as a drawable name.
        String icon = ImageSelect.getResult(shadowOf(images).getResultIntent()).getPath();

        View buttons = s.findViewById(R.id.monitor_not_actions_content);
        // The notification button rows stay hidden until their checkbox is clicked.
        assertEquals(View.GONE, buttons.getVisibility());
        s.findViewById(R.id.monitor_not_actions_checkbox).performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Only button two gets a task, so the notification carries exactly one action.
        pickTask(s.findViewById(R.id.custom_not_task_two_choose), "Beep");
        assertEquals("Beep", text(s, R.id.custom_not_task_two_edit));
        assertTrue(r.back(s));
        assertEquals(icon, prefs().getString("cust_notification", null));

        // Starting the monitor posts its notification with the chosen icon as its small icon.
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) MainRobot.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(s.getResources().getIdentifier(icon, "drawable", s.getPackageName()), shown.getSmallIcon().getResId());
        assertEquals(1, shown.actions.length);
        assertEquals("Beep", shown.actions[0].title.toString());
        // The action's pending intent holds an intent that, given to RunTask, must start
        // ExecuteService.
        Intent button = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(AppShortcuts.RunTask.class, button).setup();
        assertTaskRun();
        monitor.destroy();
    }

    @Test
    public void timingRulesShowTheirMessage() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        // Each row holds a field id, a value the save must refuse, and the toast that must follow;
        // the wifi and Bluetooth scan messages carry the limit 25.
        Object[][] broken = {
                {R.id.launch_check_time_edit, "99", s.getString(R.string.settings_err_launch_check_period_too_small)},
                {R.id.wifi_check_time_edit, "24", s.getString(R.string.settings_err_wifi_scan_period_too_small) + " 25"},
                {R.id.wifi_check_timeout_edit, "106", s.getString(R.string.settings_err_wifi_timeout_too_small)},
                {R.id.off_check_timeout_edit, "24", s.getString(R.string.settings_err_wifi_screen_off_timeout_too_small)},
                {R.id.bt_check_time_edit, "20", s.getString(R.string.settings_err_bt_scan_period_too_small, 25)},
                {R.id.bt_check_timeout_edit, "106", s.getString(R.string.settings_err_bt_timeout_too_small)},
                {R.id.off_check_time_edit, "64", s.getString(R.string.settings_err_offcheck_timeout_too_small)},
                {R.id.gps_check_timeout_edit, "120", s.getString(R.string.settings_err_gps_timeout_too_small)},
                {R.id.loc_check_time_edit, "", s.getString(R.string.f_zero_length_num, s.getString(R.string.settings_loc_check_time_label))},
                {R.id.gesture_match_reset_time_edit, "0", s.getString(R.string.f_negative_or_zero_num, s.getString(R.string.settings_gesture_match_reset_time_label))},
        };
        // Each bad value makes Back return false with its toast, and then the field's previous
        // text is restored so the next rule breaks only its own field.
        for (Object[] rule : broken) {
            int field = (Integer) rule[0];
            String before = text(s, field);
            text(s, field, (String) rule[1]);
            assertFalse(r.back(s));
            assertEquals(rule[2], ShadowToast.getTextOfLatestToast());
            text(s, field, before);
        }
        // No refused save stored anything, so lperiod is still absent.
        assertFalse("nothing saved", prefs().contains("lperiod"));
        // 45 for the wifi timeout and 65 for the off-check time are accepted, though 64 was
        // refused above; a focus time of 0 is accepted too.
        text(s, R.id.wifi_check_timeout_edit, "45");
        text(s, R.id.off_check_time_edit, "65");
        text(s, R.id.focus_time_edit, "0");
        // A monitor is created and the record of started services cleared, so the start read after
        // Back is the restart caused by the save.
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create();
        shadowOf(MainRobot.app()).clearStartedServices();
        assertTrue(r.back(s));
        // Both times are saved as longs under their own keys.
        assertEquals(45, prefs().getLong("wip", 0));
        assertEquals(65, prefs().getLong("lfdd", 0));
        assertEquals("the running monitor restarts", MonitorService.class.getName(),
                shadowOf(MainRobot.app()).getNextStartedService().getComponent().getClassName());
        monitor.destroy();
    }

    @Test
    public void appCheckSensorsWhenOffAndOtherOptions() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        // The app check method row is shown, while the significant motion row is hidden because no
        // such sensor is registered.
        assertEquals(View.VISIBLE, s.findViewById(R.id.appcheck_method_layout).getVisibility());
        assertEquals("no significant motion sensor", View.GONE, s.findViewById(R.id.sm_layout).getVisibility());
        ((Spinner) s.findViewById(R.id.appcheck_method_spinner)).setSelection(0);
        ((Spinner) s.findViewById(R.id.light_when_off_spinner)).setSelection(3);
        ((Spinner) s.findViewById(R.id.prox_when_off_spinner)).setSelection(0);
        ((Spinner) s.findViewById(R.id.ori_sensitivity_spinner)).setSelection(4);
        ((Spinner) s.findViewById(R.id.clock_alarms_spinner)).setSelection(ClockAlarmModes.ClockAlarmMode.WhenOff.ordinal());
        s.findViewById(R.id.new_cell_api_checkbox).performClick();
        s.findViewById(R.id.wakeup_checkbox).performClick();
        // Spinner selections are reported through the main looper, so it is run before Back.
        MainRobot.idle();
        assertTrue(r.back(s));

        // With method 0 saved, LaunchCheck.isPostLollipop returns false.
        assertEquals(0, Settings.getAppCheckMethod(s, prefs()));
        assertFalse(LaunchCheck.isPostLollipop(s));
        // The light, proximity and orientation sensitivity positions are stored as plain ints.
        assertEquals(3, prefs().getInt("lightWhenOff", -1));
        assertEquals(0, prefs().getInt("proxWhenOff", -1));
        assertEquals(4, prefs().getInt("oss", -1));
        assertTrue(Settings.isClockAlarmWhenOff(s));
        assertTrue(Settings.isNewCellApi(s));
        assertTrue(prefs().getBoolean("wakeup", false));
        Settings again = r.open();
        // Reopening shows the saved spinner position and the checked box.
        assertEquals(3, ((Spinner) again.findViewById(R.id.light_when_off_spinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) again.findViewById(R.id.new_cell_api_checkbox)).isChecked());
    }

    @Test
    public void statusBarIconFollowsTheMonitorChannel() throws Exception {
        SettingsRobot r = new SettingsRobot();
        // The monitor is started before Settings opens, so the status bar icon box reads checked.
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        Settings s = r.open();
        assertEquals("the monitor always runs in the foreground here", View.GONE, s.findViewById(R.id.monitore_fore_layout).getVisibility());
        CheckBox icon = s.findViewById(R.id.monitor_show_icon_checkbox);
        assertTrue(icon.isChecked());
        // Unchecking the icon hides the transparency row and, after a wait, asks about
        // notification channels; answering no puts the box back to checked.
        icon.performClick();
        assertEquals(View.GONE, s.findViewById(R.id.monitore_trans_layout).getVisibility());
        MainRobot.waitFor("the channel question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(s.getString(R.string.dc_oreo_first_status_bar_icon_channels), message());
        MainRobot.press(DialogInterface.BUTTON_NEGATIVE);
        MainRobot.waitFor("the box showing the channel", icon::isChecked);
        monitor.destroy();
    }
}
