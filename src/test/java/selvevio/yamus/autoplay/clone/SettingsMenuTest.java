/*
 * Checks Settings' menu, its help buttons, the tab it opens on, and the two ways it is started:
 * from Main's menu and from an external action. Each test builds a SettingsRobot, opens Settings,
 * acts on views, and checks the stored preferences or the dialogs, toasts, activities and services
 * that follow. Defaults and cancel are checked against values saved in an earlier session. The
 * external action is also checked behind a stored lock code.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.SettingsRobot.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings' menu, its help, the tab it opens on and the ways it is started. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void cancelRestoresAndDefaultsReset() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        ((EditText) s.findViewById(R.id.google_api_key_edit)).setText("abc");
        ((SeekBar) s.findViewById(R.id.profile_textsize_seeker)).setProgress(3);
        // Progress 3 on the text size bar is saved as 3 + 8 = 11 under pTs, which is checked again
        // after cancel.
        assertTrue(r.back(s));

        Settings edit = r.open();
        ((EditText) edit.findViewById(R.id.google_api_key_edit)).setText("xyz");
        MainRobot.click(edit, 2); // defaults
        // Defaults resets the fields on screen and clears the stored preferences at once, before
        // any Back: the key field empties and the size bar returns to progress 9, that is 17 − 8.
        assertEquals("", ((EditText) edit.findViewById(R.id.google_api_key_edit)).getText().toString());
        assertEquals(9, ((SeekBar) edit.findViewById(R.id.profile_textsize_seeker)).getProgress());
        assertTrue(prefs().getAll().isEmpty());
        MainRobot.click(edit, 3); // cancel
        assertTrue(edit.isFinishing());
        // Cancel finishes with RESULT_CANCELED, and close hands that result to Main; afterwards
        // the values from the earlier session, abc and 11, are stored again.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        r.close(edit);
        assertEquals("abc", prefs().getString("waveNetApiKey", null));
        assertEquals(11, prefs().getInt("pTs", 0));

        // Defaults followed by Back saves the defaults: size 17 and an empty key.
        Settings reset = r.open();
        MainRobot.click(reset, 2);
        assertTrue(r.back(reset));
        assertEquals(17, prefs().getInt("pTs", 0));
        assertEquals("", prefs().getString("waveNetApiKey", null));
    }

    /**
     * Collects every ImageButton whose resource entry name ends in _help, walking the view tree
     * depth first; views without an id are never looked up, because getResourceEntryName needs a
     * real id.
     */
    private static void helpButtons(View view, java.util.List<ImageButton> found) {
        if (view instanceof ImageButton && view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).endsWith("_help"))
            found.add((ImageButton) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                helpButtons(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void helpButtonsAndHelpPages() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        java.util.List<ImageButton> buttons = new java.util.ArrayList<>();
        helpButtons(s.findViewById(R.id.pager), buttons);
        // The number of help buttons found under the pager, so adding or removing one on any tab
        // changes this count.
        assertEquals(55, buttons.size());
        for (ImageButton button : buttons) {
            // Resets the shadow's dialog record so getLatestDialog returns the help dialog opened
            // by this click.
            ShadowDialog.reset();
            button.performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            // The help title must equal the first TextView beside the button, which is its row
            // label.
            TextView label = MainRobot.find((View) button.getParent(), TextView.class);
            if (button.getId() != R.id.button_launch_check_time_help) // that label names the check method in use
                assertEquals(label.getText().toString(), shadowOf(help).getTitle().toString());
            assertTrue(message().length() > 0);
            help.dismiss();
        }
        // In the default language, menu items 0 and 1 open HTMLView on these bundled asset pages.
        String[] pages = {"gestures.html", "index.html"};
        for (int item = 0; item < 2; item++) {
            MainRobot.click(s, item);
            HTMLView page = Robolectric.buildActivity(HTMLView.class, shadowOf(s).getNextStartedActivity()).setup().get();
            assertEquals("file:///android_asset/" + pages[item], shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
        }
    }

    @Test
    public void initialTabAndTheOpenPrefsAction() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        // Settings opens on tab 0 the first time, then on whichever tab was showing when it was
        // last saved with Back.
        assertEquals(0, tab(s));
        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(3);
        assertTrue(r.back(s));
        assertEquals("the last tab", 3, tab(r.open()));

        // The external action also resolves to Settings through the manifest.
        Intent external = new Intent("selvevio.yamus.autoplay.clone.ACTION_OPEN_PREFS").setPackage(r.main.getPackageName());
        assertEquals(Settings.class.getName(), r.main.getPackageManager().resolveActivity(external, 0).activityInfo.name);
        // A lock code stored under lcD makes the external action ask for it first; a wrong code
        // shows a toast and finishes Settings.
        prefs().edit().putString("lcD", "77").commit();
        Settings locked = r.launch(external);
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        MainRobot.find(gate.getWindow().getDecorView(), EditText.class).setText("76");
        MainRobot.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(r.main.getString(R.string.f_wrong_lock_code), ShadowToast.getTextOfLatestToast());
        assertTrue(locked.isFinishing());

        // With the right code Settings stays open and can be edited and saved.
        Settings opened = r.launch(external);
        gate = (AlertDialog) ShadowDialog.getLatestDialog();
        MainRobot.find(gate.getWindow().getDecorView(), EditText.class).setText("77");
        MainRobot.press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) opened.findViewById(R.id.launch_check_time_edit)).setText("1000");
        // Clears the record of started services so the next one read is the service started by
        // this Back.
        shadowOf(MainRobot.app()).clearStartedServices();
        assertTrue(r.back(opened));
        // A launch check time of 1000 is saved as a long under lperiod.
        assertEquals(1000, prefs().getLong("lperiod", 0));
        assertEquals("the monitor is started for the other app", MonitorService.class.getName(),
                shadowOf(MainRobot.app()).getNextStartedService().getComponent().getClassName());
    }
}
