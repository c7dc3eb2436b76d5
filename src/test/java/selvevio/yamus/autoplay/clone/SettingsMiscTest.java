/*
 * Checks the Misc tab: automatic backup periods, the backup written when Settings is saved, Google
 * Drive sign-in and logging. Tests change data in Main and leave it so a save runs, then count or
 * read the files BackupFileStore lists. The stored preferences and dialog messages are checked
 * along the way. The backup schedule is reset after each test.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static selvevio.yamus.autoplay.clone.SettingsRobot.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Misc tab: automatic and immediate backups, Google Drive backups and logging. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMiscTest {

    /**
     * Sets the backup schedule back to period 0 after every test, whatever period that test chose.
     */
    @After
    public void neverArchive() {
        BackupFileStore.schedulePeriod(MainRobot.app().getResources(), 0);
    }

    /** Switches the profile off or on in Main's list and leaves Main, which saves the data. */
    private static void changeAndLeave(Main main) {
        // Runs 100 ms of delayed main-thread work so the profile list is filled before its first
        // row is used.
        later(100);
        main.getListForType(ListItem.EntityType.Profile).getChildAt(0).findViewById(R.id.button_enabled).performClick();
        // Leaving Main starts the save; waiting until the store is no longer dirty ensures the
        // save has finished before any files are counted.
        main.onUserLeaveHint();
        MainRobot.waitFor("the save", () -> !BackupFileStore.get(main).isDirty());
    }

    @Test
    public void automaticBackupPeriodIsScheduled() {
        SettingsRobot r = new SettingsRobot();
        changeAndLeave(r.main);
        // Before any period is chosen, a save makes no backup file.
        assertEquals("never archived", 0, BackupFileStore.getBackupFiles().size());
        Settings s = r.open();
        ((Spinner) s.findViewById(R.id.change_track_spinner)).setSelection(1); // hourly
        MainRobot.idle();
        // Choosing a period shows the automatic backup tip.
        assertEquals(r.main.getString(R.string.tip_autobackup), message());
        assertTrue(r.back(s));
        // Spinner position 1 is saved as 1 under lph.
        assertEquals(1, prefs().getInt("lph", 0));
        changeAndLeave(r.main);
        // The first save after that archives one file, and a second save straight away adds none.
        assertEquals(1, BackupFileStore.getBackupFiles().size());
        changeAndLeave(r.main);
        assertEquals("once an hour", 1, BackupFileStore.getBackupFiles().size());
    }

    @Test
    public void googleDriveBackupsSignIn() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        CheckBox drive = s.findViewById(R.id.google_drive_backup_checkbox);
        // Checking Drive backups opens a sign-in question; answering no leaves the box unchecked
        // and stores no account.
        drive.performClick();
        MainRobot.idle();
        MainRobot.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(drive.isChecked());
        assertNull(Settings.getGoogleDriveAccount(s));
        drive.performClick();
        MainRobot.idle();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        // An account typed into the dialog and confirmed checks the box, and Back saves it.
        MainRobot.find(signIn.getWindow().getDecorView(), EditText.class).setText("me@example.org");
        MainRobot.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(drive.isChecked());
        assertTrue(r.back(s));
        assertTrue(Settings.isGoogleDriveBackups(r.main));
        assertEquals("me@example.org", Settings.getGoogleDriveAccount(r.main));

        Settings again = r.open();
        CheckBox box = again.findViewById(R.id.google_drive_backup_checkbox);
        assertTrue(box.isChecked());
        // Unchecking clears the stored account at once, before any Back.
        box.performClick();
        assertNull(Settings.getGoogleDriveAccount(again));
    }

    @Test
    public void backupOnSaveAndLogging() throws Exception {
        SettingsRobot r = new SettingsRobot();
        // A user variable is set first so the backup can be searched for it.
        VarNameUtil.setValue(r.main, "%Count", "3", "test");
        Settings s = r.open();
        s.findViewById(R.id.backup_user_vars_checkbox).performClick();
        // Turning logging on shows the system log tip.
        s.findViewById(R.id.logging_enable_checkbox).performClick();
        MainRobot.idle();
        assertEquals(r.main.getString(R.string.tip_system_log), message());
        // Clears the log so only lines written during the save are searched.
        ShadowLog.clear();
        assertTrue(r.back(s));

        // Saving Settings writes one backup file, and with the user-variable box toggled that file
        // does not contain %Count.
        assertEquals(1, BackupFileStore.getBackupFiles().size());
        assertFalse("no variables", MainRobot.read(BackupFileStore.getBackupFiles().values().iterator().next()).contains("%Count"));
        // The save logs the new logging value under the tag AutoPlay.
        assertTrue(ShadowLog.getLogsForTag("AutoPlay").stream().anyMatch(l -> l.msg.equals("Prefs: logSystem = true")));
    }
}
