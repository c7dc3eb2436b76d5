/*
 * Starts Main through MainRobot, taps options items by id, and answers the dialogs, pickers and
 * started services they lead to. It then checks preferences, files, the store and the Drive
 * folder. Each test resets the store with freshData before start. Items that hand work to
 * ServiceGenericAction are finished by runStartedService, and waitFor polls conditions that are
 * met only after further work.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainRobot.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvolia.taskerm.genericaction.ServiceGenericAction;
import com.fenvolia.taskerm.google.drive.DriveServer;
import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Main's options menu: the monitor switch, Settings and the Data submenu. */
@RunWith(RobolectricTestRunner.class)
public class MainDataMenuTest {

    private static File driveFolder() {
        // Stores a folder under the cache dir as the DriveServer setting and returns it, so
        // uploads and listings in the test use that folder.
        File folder = new File(app().getCacheDir(), "drive");
        Storage.getPrefs(app()).edit().putString(DriveServer.SERVER_KEY, folder.getPath()).commit();
        return folder;
    }

    /** Runs the generic-action job Main handed to the service. */
    private static void runStartedService() {
        Intent[] job = new Intent[1];
        // Polls the queue of started services, dropping other services, until a
        // ServiceGenericAction intent appears. The one-element array lets the lambda keep the
        // intent it found.
        waitFor("a generic-action job", () -> {
            Intent started = shadowOf(app()).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(ServiceGenericAction.class.getName()))
                job[0] = started;
            return job[0] != null;
        });
        // Creates the service and delivers the job with start id 1, as Android would start it.
        Robolectric.buildService(ServiceGenericAction.class, job[0]).create().startCommand(0, 1);
    }

    @Test
    public void monitorSwitchesOnAndOff() {
        freshData();
        Main main = start();
        // Item 42 is absent while the monitor is off. Item 43 switches it on, sets the enabled
        // state pref and starts MonitorService.
        assertNull(menuItem(main, 42));
        click(main, 43);
        assertTrue(Storage.getStatePrefs(app()).getBoolean("enabled", false));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());

        // The service is created so that switching off has a running service to stop. It is
        // destroyed in finally so it does not outlast the test.
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class, started).create();
        try {
            click(main, 42);
            assertFalse(Storage.getStatePrefs(app()).getBoolean("enabled", true));
            assertEquals(MonitorService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        } finally {
            monitor.destroy();
        }
    }

    @Test
    public void settingsOpens() {
        freshData();
        Main main = start();
        click(main, 4);
        IntentForResult started = nextForResult(main);
        // Request code 3, and resolving the intent confirms the activity class it opens.
        assertEquals(3, started.requestCode);
        assertEquals(Settings.class.getName(), app().getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
    }

    @Test
    public void clearDataEmptiesTheStore() {
        addTask(freshData(), "Doomed");
        Main main = start();
        click(main, 0);
        // Confirms the clear; afterwards no task remains and the data file is deleted.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, BackupFileStore.get(app()).getTaskCount());
        assertFalse(app().getFileStreamPath(BackupFileStore.DATA_FILE).exists());
    }

    @Test
    public void backupWritesTheChosenFileAndUploadsItToDrive() throws Exception {
        addTask(freshData(), "Kept");
        File drive = driveFolder();
        // Drive backups are on for an account, so after the file backup Main also hands an upload
        // job to ServiceGenericAction.
        Settings.setGoogleDriveAccount(app(), "me@example.com");
        Storage.getPrefs(app()).edit().putBoolean("googleDriveBackups", true).commit();
        Main main = start();
        click(main, 7);
        press(DialogInterface.BUTTON_POSITIVE); // the data disclosure
        IntentForResult started = nextForResult(main);
        assertEquals(28, started.requestCode);
        // FileSelect is opened from Main's request 28. The typed full path is returned on OK, and
        // deliver passes the result to Main.
        FileSelect picker = open(FileSelect.class, started.intent);
        File target = new File(BackupFileStore.getBackupDir(true), "mine.xml");
        ((EditText) picker.findViewById(R.id.name)).setText(target.getPath());
        picker.findViewById(R.id.button_ok).performClick();
        deliver(main, started, picker);

        // The local file is written before the upload job runs.
        assertTrue(read(target).contains("Kept"));
        runStartedService();
        // A successful upload shows this toast. The Drive folder then holds one .xml file under
        // the app's name.
        waitFor("the Drive upload", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(app().getString(R.string.message_profiles_backed_up_google_drive)));
        GoogleDrive client = new GoogleDrive(app(), "me@example.com");
        assertEquals(1, client.list(DeviceInfo.getAppName(app()), ".xml").size());
    }

    @Test
    public void restoreFromTheAutomaticArchive() {
        BackupFileStore data = freshData();
        addTask(data, "Archived");
        // backup writes the automatic archive that item 51 lists. The task is deleted afterwards,
        // so only a restore can bring it back.
        assertTrue(data.backup(app()));
        data.deleteTask(data.findTaskId("Archived"));
        Main main = start();
        click(main, 51);
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        // Row 0 is the archive just written, and the restore is then confirmed.
        clickRow(list, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(BackupFileStore.get(app()).hasTask("Archived"));
    }

    @Test
    public void restoreFromAFile() {
        BackupFileStore data = freshData();
        addTask(data, "Filed");
        File dir = BackupFileStore.getBackupDir(true);
        // Writes the store to old.xml in the backup dir, the file the picker's result names later.
        assertTrue(data.writeTo(app(), dir, "old.xml", 52));
        data.deleteTask(data.findTaskId("Filed"));
        Main main = start();
        click(main, 52);
        IntentForResult started = nextForResult(main);
        assertEquals(29, started.requestCode);
        // RESULT_OK (-1) with the path extra, as the picker would return it; the restore is then
        // confirmed.
        answer(main, started, -1, new Intent().putExtra("path", new File(dir, "old.xml").getPath()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(BackupFileStore.get(app()).hasTask("Filed"));
    }

    @Test
    public void restoreAfterUnlockPicksABackupToRestore() {
        freshData();
        // With a code stored under lcD, item 52 first asks for it, and typing it lets Main go on
        // to the file picker.
        Storage.getPrefs(app()).edit().putString("lcD", "1234").commit();
        Main main = start();
        click(main, 52);
        typeIntoDialog("1234");
        assertEquals(29, nextForResult(main).requestCode);
    }

    @Test
    public void restoreFromDriveAfterUnlock() throws Exception {
        BackupFileStore data = freshData();
        addTask(data, "Clouded");
        driveFolder();
        GoogleSignIn.signIn(app(), "me@example.com");
        // Uploads the store's XML into the app's folder, so the Drive restore list has one entry.
        new GoogleDrive(app(), "me@example.com").upload(data.toXml(app(), 52).getBytes(StandardCharsets.UTF_8), "backup.xml",
                DeviceInfo.getAppName(app()), "text/xml", null, true, false);
        data.deleteTask(data.findTaskId("Clouded"));
        Storage.getPrefs(app()).edit().putString("lcD", "1234").commit();
        Main main = start();
        click(main, 65);
        typeIntoDialog("1234");
        waitForDialog();
        // After unlocking, the list of Drive backups shows. Item 0 is the uploaded one, and the
        // restore finishes later, so the test waits for the task.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        waitFor("the restore", () -> BackupFileStore.get(app()).hasTask("Clouded"));
    }

    @Test
    public void shareOffersTheDataAsText() throws Exception {
        addTask(freshData(), "Shared");
        // Installs an activity for text/plain ACTION_SEND, so the share has a target to offer.
        installActivity("com.example.mail", "Compose", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Main main = start();
        click(main, 46);
        Intent chooser = nextForResult(main).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, and its text carries the store's data.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Shared"));
    }

    @Test
    public void descriptionIsWrittenToAFile() throws Exception {
        addTask(freshData(), "Described");
        Main main = start();
        click(main, 47);
        // Confirming writes datadescr.txt in the external dir, with the task name in it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(read(new File(Storage.externalDir(), "datadescr.txt")).contains("Described"));
    }

    @Test
    public void debugLogIsWritten() {
        freshData();
        Main main = start();
        click(main, 10000);
        File log = new File(app().getExternalFilesDir(null), "debuglog.txt");
        // The log appears only later, so the test waits first for the file and then for the
        // version text in it.
        waitFor("the debug log", log::exists);
        waitFor("the app's version in it", () -> {
            try {
                return read(log).contains(" 5.9.2, ");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
