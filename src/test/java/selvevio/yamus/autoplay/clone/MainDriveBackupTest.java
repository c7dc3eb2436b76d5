/*
 * Checks that a Data > Backup, run while Drive backups are off, only writes the local file. The
 * backup is made through the FileSelect picker into the backup dir. The test then waits for
 * background work and asserts that no new dialog is showing and that no started service targets
 * ServiceGenericAction.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainRobot.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenvolia.taskerm.genericaction.ServiceGenericAction;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Main's Data > Backup while Drive backups are off (the settings box unticked): the backup stays local. */
@RunWith(RobolectricTestRunner.class)
public class MainDriveBackupTest {
    @Test
    public void aBackupWhileDriveBackupsAreOffAsksForNoSignInAndUploadsNothing() throws Exception {
        // The task name is the marker looked for in the written backup file.
        addTask(freshData(), "Kept");
        Main main = start();
        click(main, 7);
        press(DialogInterface.BUTTON_POSITIVE); // the data disclosure
        IntentForResult started = nextForResult(main);
        FileSelect picker = open(FileSelect.class, started.intent);
        File target = new File(BackupFileStore.getBackupDir(true), "local.xml");
        ((EditText) picker.findViewById(R.id.name)).setText(target.getPath());
        picker.findViewById(R.id.button_ok).performClick();
        // It is taken before the result is delivered, so any dialog the backup opens afterwards
        // shows up as a different latest dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        deliver(main, started, picker);
        assertTrue(read(target).contains("Kept"));
        // Half a second lets background work from the backup post to the main looper, which idle()
        // then runs before the checks.
        Thread.sleep(500);
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The test passes if no new dialog appeared, or if the one that appeared is no longer
        // showing.
        assertTrue("no sign-in asked", latest == before || !latest.isShowing());
        // Drains the queue of started services, failing on the first one whose component is
        // ServiceGenericAction.
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; )
            assertFalse("no upload", service.getComponent().getClassName().equals(ServiceGenericAction.class.getName()));
    }
}
