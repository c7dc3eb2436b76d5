/*
 * Runs the display actions through ActionEdit and ExecuteService and checks their effects on
 * Robolectric's settings providers, UI mode manager, window manager, power manager and
 * accessibility service. Density runs go through a shell script named in the density.command
 * system property, which logs each density it is asked to set. The display's on/off state is
 * driven through the power manager shadow. For Turn Off Display, a content observer plays the
 * device reacting to brightness.
 */
package com.fenvolia.taskerm.action.display;

import static com.fenvolia.taskerm.action.ActionRuns.app;
import static com.fenvolia.taskerm.action.ActionRuns.edit;
import static com.fenvolia.taskerm.action.ActionRuns.error;
import static com.fenvolia.taskerm.action.ActionRuns.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.ResourceUtils;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.Task;
import selvevio.yamus.autoplay.clone.VarNameUtil;

/** The display actions edited in ActionEdit and run from a task: their settings, screens and errors. */
@RunWith(RobolectricTestRunner.class)
public class DisplayActionsTest {
    /**
     * The application's resolver, through which every settings value asserted here is read and
     * written.
     */
    private final ContentResolver resolver = app().getContentResolver();

    /**
     * Sets args by position from their runtime type: Integer and Boolean as such, and any other
     * non-null value as a String, so other types fail the cast. A null skips its index, leaving
     * the default.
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

    /**
     * Makes the int arg take its value from the variable instead of a fixed number.
     */
    private static Action withVariable(Action action, int arg, String variable) {
        action.getIntArg(arg).setVariable(variable);
        return action;
    }

    private static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    private static void screenOn(boolean on) {
        // Sets what PowerManager.isInteractive reports for the display.
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(on);
    }

    @Test
    public void darkModeWarnsInTheEditorAndIsSetThenToggled() throws Exception {
        grant(Manifest.permission.WRITE_SECURE_SETTINGS);
        Action on = edit(361, editor -> {
            // The editor has already shown its warning by the time the action is added, before any
            // change is made.
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(ResourceUtils.getString(app(), R.string.dc_dark_mode_may_not_work), String.valueOf(shadowOf(warning).getMessage()));
            editor.spinners[0].setSelection(1);
        });
        UiModeManager uiMode = app().getSystemService(UiModeManager.class);
        run(on);
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiMode.getNightMode());
        assertEquals(UiModeManager.MODE_NIGHT_YES, Settings.Secure.getInt(resolver, "ui_night_mode", 0));
        // Arg 2 toggles: from night yes it goes to night no, in both the UI mode manager and the
        // secure setting.
        run(action(361, 2));
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiMode.getNightMode());
        assertEquals(UiModeManager.MODE_NIGHT_NO, Settings.Secure.getInt(resolver, "ui_night_mode", 0));
    }

    /** A window manager command standing in for "wm": reports 400 dpi, logs each density set, fails for 999. */
    private static File windowManagerCommand() throws Exception {
        File dir = Files.createTempDirectory("wm").toFile();
        File script = new File(dir, "wm.sh");
        Files.write(script.toPath(), ("if [ -n \"$2\" ]; then [ \"$2\" = 999 ] && exit 1; echo \"$2\" >> " + dir + "/set.log;"
                + " else echo 'Physical density: 400'; fi\n").getBytes());
        System.setProperty("density.command", "sh " + script);
        // The log file exists only after a density was set; read treats a missing file as empty.
        return new File(dir, "set.log");
    }

    private static String read(File file) throws Exception {
        // Lines become a comma list; for example, 300 then 400 read back as "300,400".
        return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim().replace('\n', ',') : "";
    }

    @Test
    public void displayDensityIsScaledByItsFactorInTheEditor() throws Exception {
        File set = windowManagerCommand();
        grant(Manifest.permission.WRITE_SECURE_SETTINGS);
        Action larger = edit(316, editor -> editor.spinners[0].setSelection(DisplayDensityLevel.Larger.ordinal()));
        run(larger);
        // From the reported 400 dpi the Larger level sets 440, a factor of 1.1, and nothing else
        // reaches the log.
        assertEquals("440", read(set));
    }

    @Test
    public void displayDensityManualWinsAndFallsBackWithoutThePermissionOrController() throws Exception {
        File set = windowManagerCommand();
        grant(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Mode 2 with "300" sets 300; "abc" is not a number, so the action falls back to the
        // reported 400.
        run(action(316, 2, "300"), action(316, 2, "abc"));
        assertEquals("300,400", read(set));

        // The script refuses 999, yet the action succeeds by writing the value to
        // display_density_forced.
        assertNull(error(run(action(316, 2, "999"))));
        assertEquals("999", Settings.Secure.getString(resolver, "display_density_forced"));

        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Without the permission the command is not run. MuchLarger's 500 (1.25 × 400) goes only
        // to the secure setting, and the log stays at 300,400.
        Task task = run(action(316, DisplayDensityLevel.MuchLarger.ordinal()));
        assertNull(error(task));
        assertEquals("500", Settings.Secure.getString(resolver, "display_density_forced"));
        assertEquals("300,400", read(set));

        // %size is never set, so there is no value and the action fails.
        assertEquals("No display size value to set", error(run(withVariable(action(316), 0, "%size"))));
    }

    @Test
    public void forceRotationHoldsTheOrientationWithItsOverlay() throws Exception {
        grant(Manifest.permission.WRITE_SECURE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
        Action on = edit(318, editor -> {
            // This selects index 1 of the first spinner and ticks the second check box. Running it
            // turns accelerometer rotation off and adds one window view.
            editor.spinners[0].setSelection(1);
            editor.checkBoxes[1].performClick();
        });
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(WindowManager.class));
        int views = windows.getViews().size();
        run(on);
        assertEquals("0", Settings.System.getString(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(views + 1, windows.getViews().size());
        // Mode 0 with arg 1 true turns rotation back on and removes the view added before.
        run(action(318, 0, true));
        assertEquals("1", Settings.System.getString(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(views, windows.getViews().size());
        assertEquals("No value to set", error(run(withVariable(action(318), 0, "%mode"))));
    }

    @Test
    public void alternativeRotationIsUntickedWhenOverlaysAreRefused() throws Exception {
        // With overlays refused, ticking the box brings up a dialog; declining it unticks the box
        // and shows the toast.
        ShadowSettings.setCanDrawOverlays(false);
        edit(318, editor -> {
            Dialog before = ShadowDialog.getLatestDialog();
            editor.checkBoxes[1].performClick();
            ActionRuns.nextDialog(before).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ActionRuns.waitFor("untick", () -> !editor.checkBoxes[1].isChecked());
            assertEquals("Need overlay permission", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void immersiveModeSetsThePolicyAndTogglesToTheLastMode() throws Exception {
        grant(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Index 1 writes immersive.status=*, and mode 4 toggles between "null*" and the last mode
        // set.
        run(edit(906, editor -> editor.spinners[0].setSelection(1)));
        assertEquals("immersive.status=*", Settings.Global.getString(resolver, "policy_control"));
        run(action(906, 4));
        assertEquals("null*", Settings.Global.getString(resolver, "policy_control"));
        run(action(906, 4));
        assertEquals("immersive.status=*", Settings.Global.getString(resolver, "policy_control"));

        // Clearing the state preferences drops the remembered mode; running mode 0 then 4 ends on
        // immersive.full=*.
        Storage.getStatePrefs(app()).edit().clear().commit();
        run(action(906, 0), action(906, 4));
        assertEquals("immersive.full=*", Settings.Global.getString(resolver, "policy_control"));

        // A variable value of 7 makes the action fail, with the value in its message.
        VarNameUtil.setVariable(app(), "%Mode", "7", false, null, "test");
        assertEquals("Could not set immersive mode to 7", error(run(withVariable(action(906), 0, "%Mode"))));
    }

    @Test
    public void pokeDisplayShowsTheTurnOnScreenOnlyWhenTheDisplayIsOff() throws Exception {
        screenOn(false);
        List<ActivityGenericAction> hosts = new ArrayList<>();
        // With the display off, the task starts the ActivityGenericAction host, flagged to turn
        // the screen on and to show over the lock screen.
        run(ActionRuns.hostStarted(hosts::add), edit(806, editor -> { }));
        assertEquals(1, hosts.size());
        assertTrue(shadowOf(hosts.get(0)).getTurnScreenOn());
        assertTrue(shadowOf(hosts.get(0)).getShowWhenLocked());

        screenOn(true);
        // With the display on no host is started, so the list keeps its one entry.
        run(ActionRuns.hostStarted(hosts::add), action(806));
        assertEquals(1, hosts.size());
    }

    @Test
    public void statusBarIconsArePickedFromTheListAndHidden() throws Exception {
        grant(Manifest.permission.WRITE_SECURE_SETTINGS);
        Action hide = edit(907, editor -> {
            editor.argPickButtons[0].performClick();
            AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
            // Row 1 is Alarm Clock. The clicks on rows 1 and 3 tick both in the multi-choice list,
            // and OK writes their ids comma-separated.
            assertEquals("Alarm Clock", list.getListView().getAdapter().getItem(1));
            list.getListView().performItemClick(null, 1, 1);
            list.getListView().performItemClick(null, 3, 3);
            list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the main looper deliver the field update before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("alarm_clock,bluetooth", editor.argEdits[0].getText().toString());
        });
        run(hide);
        assertEquals("alarm_clock,bluetooth", Settings.Secure.getString(resolver, "icon_blacklist"));
        run(action(907));
        // With no icons given, the setting holds the text "null".
        assertEquals("null", Settings.Secure.getString(resolver, "icon_blacklist"));

        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        // With the write-settings app op errored, the action fails and the setting keeps its
        // earlier value.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals("Error with setting", error(run(action(907, "wifi"))));
        assertEquals("null", Settings.Secure.getString(resolver, "icon_blacklist"));
    }

    @Test
    public void turnOffDisplayDimsUntilTheDisplayIsOffThenPutsTheSettingsBack() throws Exception {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        screenOn(true);
        List<Integer> timeouts = new ArrayList<>();
        // The device turns the display off once its brightness is down.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1) == 0) {
                    timeouts.add(Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
                    screenOn(false);
                }
            }
        });
        Task task = run(edit(248, editor -> {
            editor.checkBoxes[0].setChecked(true);
            editor.checkBoxes[1].setChecked(false);
        }));
        assertNull(error(task));
        // While dimming, the timeout was 1000 ms; after the display went off, the timeout and
        // brightness were back to 60000 and 120.
        assertEquals("[1000]", timeouts.toString());
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // The run leaves the app's accessibility service reported as running.
        assertTrue(MyAccessibilityService.isRunning(app()));

        screenOn(true);
        // Here the display stays on, so the action ends with the touch error.
        assertEquals("Couldn't turn off screen because you kept touching the display", error(run(action(248, false, false))));
    }

    @Test
    public void turnOffDisplayLocksThroughTheAccessibilityService() throws Exception {
        screenOn(true);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, new ComponentName(app(), MyAccessibilityService.class).flattenToString());
        // The setting names the app's service, but no instance is connected, so the lock fails.
        assertEquals("Couldn't lock screen with accessibility service", error(run(action(248, false, true))));

        ServiceController<MyAccessibilityService> service = Robolectric.buildService(MyAccessibilityService.class).create();
        // Connected by reflection as the system would; from here the lock goes through this
        // instance.
        ReflectionHelpers.callInstanceMethod(service.get(), "onServiceConnected");
        try {
            assertNull(error(run(action(248, false, true))));
            ShadowAccessibilityService shadow = Shadow.extract(service.get());
            // Exactly one global action was performed.
            assertEquals("[8]", shadow.getGlobalActionsPerformed().toString());
        } finally {
            // Destroyed even on failure, so no connected instance is left for later tests.
            service.destroy();
        }
    }
}
