/*
 * Checks the UI tab, opened from Main's menu: what it saves, and what Main and a reopened Settings
 * then do with those values. Each test changes views, saves with Back, and checks Main's profile
 * rows, orientation, theme, lock gate or language, then the reopened screen. The language test
 * serves a German user guide from a temporary directory through UserGuideServer. The default
 * locale is restored after each test.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.SettingsRobot.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The UI tab, opened from Main's menu: what is saved there and what the app then does with it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUiTest {
    /**
     * The default locale before the test; the language test changes it, and it is restored after
     * every test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Runs 100 ms of main-thread work so the profile list is filled, then returns its first row,
     * the Morning profile.
     */
    private static View profileRow(Main main) {
        later(100);
        ListView list = main.getListForType(ListItem.EntityType.Profile);
        return list.getChildAt(0);
    }

    @Test
    public void listTextSizeAndAutoCollapse() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        assertEquals(0, tab(s));
        SeekBar size = s.findViewById(R.id.profile_textsize_seeker);
        // The bar's progress is the text size in sp minus 8, so the default of 17 sp shows as 9.
        assertEquals(17 - 8, size.getProgress());
        // Progress 14 therefore gives 22 sp, which is checked below in pixels on Main's profile
        // name.
        size.setProgress(14);
        ((SeekBar) s.findViewById(R.id.auto_collapse_seeker)).setProgress(2);
        assertTrue(r.back(s));

        TextView name = profileRow(r.main).findViewById(R.id.profile_name);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, r.main.getResources().getDisplayMetrics());
        assertEquals(px, name.getTextSize(), 0.01);
        Settings again = r.open();
        assertEquals(14, ((SeekBar) again.findViewById(R.id.profile_textsize_seeker)).getProgress());
        assertEquals(2, ((SeekBar) again.findViewById(R.id.auto_collapse_seeker)).getProgress());
    }

    @Test
    public void orientationStatusBarAndDragMode() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        ((Spinner) s.findViewById(R.id.orientation_spinner)).setSelection(1);
        ((Spinner) s.findViewById(R.id.hide_status_bar_spinner)).setSelection(3);
        ((Spinner) s.findViewById(R.id.drag_mode_spinner)).setSelection(6);
        // Lets the spinner selections reach Settings before Back.
        MainRobot.idle();
        assertTrue(r.back(s));

        // Orientation position 1 is portrait on Main and on a reopened Settings; drag mode
        // position 6 turns dragging off in Main.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, r.main.getRequestedOrientation());
        assertFalse(DragHelper.isEnabled(r.main));
        Settings again = r.open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
        // Status bar option 3 sets the fullscreen flag on the Settings window.
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(3, ((Spinner) again.findViewById(R.id.hide_status_bar_spinner)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) again.findViewById(R.id.drag_mode_spinner)).getSelectedItemPosition());
    }

    @Test
    public void themeAndAccentColour() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        ((Spinner) s.findViewById(R.id.theme_spinner)).setSelection(ThemeSettings.ThemeId.Dark.ordinal());
        // Picking the dark theme shows the restart tip.
        MainRobot.idle();
        assertEquals(r.main.getString(R.string.tip_need_restart), message());
        s.findViewById(R.id.accent_view).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cell at index 12 of the picker's grid gives the palette colour at index 12, which
        // becomes the accent view's background.
        MainRobot.find(picker.getWindow().getDecorView(), GridLayout.class).getChildAt(12).performClick();
        MainRobot.idle();
        int green = ColourPalette.getColours()[12];
        assertEquals(green, ((ColorDrawable) s.findViewById(R.id.accent_view).getBackground()).getColor());
        assertTrue(r.back(s));

        Settings again = r.open();
        // After saving, the reopened screen reports this background colour, and Main reads the
        // same accent colour.
        assertEquals(0xFF202124, ThemeSettings.getBackgroundColour(again));
        assertEquals(ThemeSettings.ThemeId.Dark.ordinal(), ((Spinner) again.findViewById(R.id.theme_spinner)).getSelectedItemPosition());
        assertEquals(green, ((ColorDrawable) again.findViewById(R.id.accent_view).getBackground()).getColor());
        assertEquals(green, ThemeSettings.getAccentColour(r.main));
    }

    @Test
    public void lockCodeAndLockAll() throws Exception {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        // Lock all is refused without a code: Back stays on the screen, shows a toast, and stores
        // nothing under lae.
        s.findViewById(R.id.lock_all_checkbox).performClick();
        s.findViewById(R.id.lock_icon_colour_checkbox).performClick();
        assertFalse("lock all needs a code", r.back(s));
        assertEquals(r.main.getString(R.string.f_uilock_need_passcode), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("lae"));
        ((EditText) s.findViewById(R.id.lock_code_edit)).setText("1234");
        // With a code set, Back first asks the user to remember it; confirming finishes Settings,
        // and close hands the result to Main.
        assertFalse("asks to remember the code first", r.back(s));
        assertEquals(r.main.getString(R.string.dc_check_lock_code), message());
        MainRobot.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
        r.close(s);

        // Main's Settings menu item now asks for the code before starting Settings for a result.
        MainRobot.click(r.main, 4);
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        MainRobot.find(gate.getWindow().getDecorView(), EditText.class).setText("1234");
        MainRobot.press(DialogInterface.BUTTON_POSITIVE);
        Settings again = r.fromMain();
        assertEquals("1234", ((EditText) again.findViewById(R.id.lock_code_edit)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.lock_all_checkbox)).isChecked());
        // With the lock icon colour box clicked, ServiceGate's colour equals the theme's primary
        // text colour.
        assertEquals("a plain lock icon", ThemeSettings.getAttrColor(r.main, android.R.attr.textColorPrimary, "t"), ServiceGate.getColour(r.main));

        // Clears earlier dialogs so the one found next is the code question from the restarted
        // Main.
        ShadowDialog.reset();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(MainRobot.app(), Main.class);
        Main restarted = Robolectric.buildActivity(Main.class, launcher).setup().get();
        // Waits until Main's private initDone field is true, then lets a further second of delayed
        // work run.
        MainRobot.waitFor("Main's start", () -> ReflectionHelpers.<Boolean>getField(restarted, "initDone"));
        later(1000);
        // With lock all on, Main's root stays invisible until the right code is entered in the
        // lock code dialog.
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.root_layout).getVisibility());
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(r.main.getString(R.string.dt_lock_code), shadowOf(asked).getTitle().toString());
        MainRobot.find(asked.getWindow().getDecorView(), EditText.class).setText("1234");
        MainRobot.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.root_layout).getVisibility());
    }

    @Test
    public void languageAndUserGuideDownload() throws Exception {
        // A temporary site holds only a German guide, stored under the file name HTMLView uses for
        // de.
        File site = Files.createTempDirectory("guide").toFile();
        new File(site, "de").mkdirs();
        Files.write(new File(site, "de/" + HTMLView.getFileName(MainRobot.app().getResources(), "de")).toPath(), "<p>Handbuch</p>".getBytes());
        // try-with-resources closes the server; its address is stored under UserGuide.SERVER_KEY
        // so the download reaches it.
        try (UserGuideServer server = UserGuideServer.start(0, site)) {
            prefs().edit().putString(UserGuide.SERVER_KEY, server.getAddress()).commit();
            SettingsRobot r = new SettingsRobot();
            Settings s = r.open();
            Spinner language = s.findViewById(R.id.lang_spinner);
            View download = s.findViewById(R.id.button_lang_download);
            assertEquals("English is built in", View.GONE, download.getVisibility());

            language.setSelection(3); // Español: the server has none
            MainRobot.idle();
            download.performClick();
            // A failed download leaves the button visible and closes its progress dialog, and the
            // toast names the language code es.
            MainRobot.waitFor("the failed download", () -> download.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(r.main.getString(R.string.f_download_failed, "es"), ShadowToast.getTextOfLatestToast());

            // Position 1 is German: choosing it shows the language tip, and a download fetches the
            // file into HTMLView's de directory and hides the button.
            language.setSelection(1);
            MainRobot.idle();
            assertEquals(r.main.getString(R.string.tip_lang_change), message());
            download.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            File guide = new File(HTMLView.getLanguageDir("de"), HTMLView.getFileName(s.getResources(), "de"));
            MainRobot.waitFor("the download", () -> !progress.isShowing());
            assertEquals("<p>Handbuch</p>", new String(Files.readAllBytes(guide.toPath())));
            assertEquals(View.GONE, download.getVisibility());
            assertTrue(r.back(s));

            // The saved language code also applies to Main's configuration, and the user guide
            // menu item then loads the downloaded file instead of a bundled page.
            assertEquals("de", prefs().getString("lang", null));
            assertEquals("de", r.main.getResources().getConfiguration().getLocales().get(0).getLanguage());
            Settings again = r.open();
            assertEquals(1, ((Spinner) again.findViewById(R.id.lang_spinner)).getSelectedItemPosition());
            MainRobot.click(again, 1); // the user guide
            Intent page = shadowOf(again).getNextStartedActivity();
            HTMLView view = Robolectric.buildActivity(HTMLView.class, page).setup().get();
            assertEquals(android.net.Uri.fromFile(guide).toString(), shadowOf((WebView) view.findViewById(R.id.content)).getLastLoadedUrl());
        }
    }

    @Test
    public void hardwareAccelerationAndProfileSwitches() {
        SettingsRobot r = new SettingsRobot();
        // Profile rows show their enable button before the setting changes.
        assertEquals(View.VISIBLE, profileRow(r.main).findViewById(R.id.button_enabled).getVisibility());
        Settings s = r.open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ui_hw_accel_layout).getVisibility());
        CheckBox accel = s.findViewById(R.id.ui_hw_accel_checkbox);
        // While checked, the hardware acceleration box sits on a software layer; once it is saved
        // unchecked, the reopened box has no layer.
        assertTrue(accel.isChecked());
        assertEquals(View.LAYER_TYPE_SOFTWARE, accel.getLayerType());
        accel.performClick();
        // Clicking show enable hides the enable button on Main's profile rows after the save.
        s.findViewById(R.id.show_enable_checkbox).performClick();
        assertTrue(r.back(s));

        assertEquals(View.GONE, profileRow(r.main).findViewById(R.id.button_enabled).getVisibility());
        Settings again = r.open();
        CheckBox box = again.findViewById(R.id.ui_hw_accel_checkbox);
        assertFalse(box.isChecked());
        assertEquals(View.LAYER_TYPE_NONE, box.getLayerType());
    }
}
