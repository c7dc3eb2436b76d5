/*
 * Checks what happens when Main is left by the back key or the exit menu: the data file is saved,
 * the monitor service is restarted with a reload flag, and the lock gate closes again. Each test
 * starts Main on fresh data, usually changes the store after start so that only leaving can write
 * it, waits until Main is finishing, and then inspects the data file, the started services or the
 * dialog shown. A failed save is forced by making the data file path a directory; the test then
 * expects an emergency backup and a monitor start without reload. The battery exemption is set
 * before start because the non-exempt tests expect battery advice on leaving.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainRobot.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Leaving Main: save, emergency backup, monitor restart, lock gate reset, the battery advice, an unreadable data file. */
@RunWith(RobolectricTestRunner.class)
public class MainLeavingTest {

    private static void batteryExempt(boolean exempt) {
        // Sets, through the PowerManager shadow, whether this package counts as exempt from
        // battery optimization; with false, leaving shows the battery advice.
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), exempt);
    }

    /** The next monitor start Main asked for, with its reload flag. */
    private static Intent monitorStart() {
        Intent started;
        // Skips queued starts of other services; the result is null once the queue runs out
        // without a monitor start.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(MonitorService.class.getName()));
        return started;
    }

    @Test
    public void backSavesRestartsTheMonitorAndLocksTheGateAgain() throws Exception {
        BackupFileStore data = freshData();
        // A lock code under "lcD" makes the clear-data item ask for it, and typing it opens the
        // service gate.
        Storage.getPrefs(app()).edit().putString("lcD", "1234").commit();
        batteryExempt(true);
        Main main = start();
        click(main, 0); // clear data asks for the lock code first
        typeIntoDialog("1234");
        press(DialogInterface.BUTTON_NEGATIVE); // keep the data
        // The gate must be open here so that the last check proves leaving closed it again.
        assertFalse(ServiceGate.isLocked(app()));
        while (shadowOf(app()).getNextStartedService() != null) ;

        // Added after start, so only the save on leaving can put this task into the data file.
        addTask(data, "Unsaved");
        main.onBackPressed();
        waitFor("Main to finish", main::isFinishing);
        assertTrue(read(app().getFileStreamPath(BackupFileStore.DATA_FILE)).contains("Unsaved"));
        // After a good save the monitor start carries reload true; if the extra is missing, the
        // default false fails the check.
        assertTrue(monitorStart().getBooleanExtra("reload", false));
        assertTrue(ServiceGate.isLocked(app()));
    }

    @Test
    public void failedSaveWritesAnEmergencyBackupAndKeepsTheMonitor() throws Exception {
        BackupFileStore data = freshData();
        batteryExempt(true);
        Main main = start();
        // A directory at the data file's path makes the write fail. mkdirs returning true shows
        // nothing was there before.
        assertTrue(app().getFileStreamPath(BackupFileStore.DATA_FILE).mkdirs()); // the data file can't be written
        while (shadowOf(app()).getNextStartedService() != null) ;

        addTask(data, "Rescued");
        main.onBackPressed();
        waitFor("Main to finish", main::isFinishing);
        File emergency = new File(BackupFileStore.getBackupDir(false), "emergencybackup.xml");
        assertTrue(read(emergency).contains("Rescued"));
        // The default is true here, so only an explicit reload false passes: after a failed save
        // the monitor is not told to reload.
        assertFalse(monitorStart().getBooleanExtra("reload", true));
    }

    @Test
    public void batteryAdviceLeadsToTheExemption() {
        freshData();
        batteryExempt(false);
        Main main = start();
        main.onBackPressed();
        waitForDialog();
        press(DialogInterface.BUTTON_POSITIVE);

        // The exemption request comes from a separate host activity and is started later, so the
        // test polls for it.
        waitFor("the exemption request", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent host = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGenericAction.class.getName(), host.getComponent().getClassName());
        ActivityGenericAction action = open(ActivityGenericAction.class, host);
        waitFor("the system screen", () -> shadowOf(action).peekNextStartedActivityForResult() != null);
        IntentForResult request = nextForResult(action);
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        // The exemption is granted before the result returns, so the next dialog is the
        // further-advice message rather than the first advice.
        batteryExempt(true);
        answer(action, request, -1, null);

        waitForDialog();
        assertEquals(app().getString(R.string.dc_battery_optimized_further),
                ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("Main to finish", main::isFinishing);
    }

    @Test
    public void batteryAdviceCanBeStopped() {
        freshData();
        batteryExempt(false);
        Main main = start();
        main.onBackPressed();
        waitForDialog();
        // The neutral button leads to a second dialog; its positive button stores the key checked
        // below, which is tested only for presence.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitForDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("Main to finish", main::isFinishing);
        assertTrue(Storage.getStatePrefs(app()).contains("USER_DOESNT_WANT_BATTERY_OPTIMIZATION_DIALOGs"));
    }

    @Test
    public void leavingWithTheMonitorOffWarnsThatProfilesWontWork() {
        freshData();
        // With "enabled" false in the state prefs, leaving shows the profiles warning before Main
        // finishes.
        Storage.getStatePrefs(app()).edit().putBoolean("enabled", false).commit();
        Main main = start();
        main.onBackPressed();
        waitForDialog();
        assertEquals(app().getString(R.string.dc_tasker_disabled_profiles_wont_work),
                ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("Main to finish", main::isFinishing);
    }

    @Test
    public void unreadableDataFileIsKeptWhenTheMonitorLoadedItFirst() throws Exception {
        File file = app().getFileStreamPath(BackupFileStore.DATA_FILE);
        // The bytes written are not a complete XML document, so loading this file fails.
        java.nio.file.Files.write(file.toPath(), "<b>".getBytes());
        // Resets the shared store, as at a new process start, so the monitor created next is the
        // first to load the broken file.
        BackupFileStore.open(BackupFileStore.LoadMode.Passive, app(), true);
        batteryExempt(true);
        org.robolectric.Robolectric.buildService(MonitorService.class).create();
        Main main = start();
        assertEquals("Could not read the existing data file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Despite the read failure Main works on a store with one project.
        assertEquals("the other screens share Main's store", 1, BackupFileStore.get(app()).getProjectCount());
        main.onBackPressed();
        waitFor("Main to finish", main::isFinishing);
        // Leaving must not overwrite the unreadable file; it stays exactly as written.
        assertEquals("<b>", read(file));
    }

    @Test
    public void exitMenuCanDropTheChanges() throws Exception {
        BackupFileStore data = freshData();
        addTask(data, "Kept");
        // Saving before start makes "Kept" the on-disk state that exiting without saving must
        // leave untouched.
        assertTrue(data.save(app(), false, true));
        Main main = start();
        addTask(data, "Dropped");
        click(main, 32);
        press(DialogInterface.BUTTON_POSITIVE); // exit without saving
        waitFor("Main to finish", main::isFinishing);
        String saved = read(app().getFileStreamPath(BackupFileStore.DATA_FILE));
        assertTrue(saved.contains("Kept") && !saved.contains("Dropped"));
    }
}
