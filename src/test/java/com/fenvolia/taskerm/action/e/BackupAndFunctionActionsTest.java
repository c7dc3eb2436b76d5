/*
 * Checks two actions run through ActionRuns: code 322 writes a backup file and can also upload it
 * to Drive, and code 365 runs calls written in its argument. The backup test reruns one Action
 * object with changed args, so each run overwrites the same file. It then points the Drive server
 * setting at a temporary folder and reads the upload back through GoogleDrive. The function tests
 * build the call string through the editor's pick dialogs or set it directly, then check task
 * variables, the clipboard and started activities.
 */
package com.fenvolia.taskerm.action.e;

import static com.fenvolia.taskerm.action.TaskScreens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.google.drive.DriveServer;
import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.util.DeviceInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.Task;
import selvevio.yamus.autoplay.clone.VarNameUtil;

/** Data Backup (to a local file, then to Drive through the Drive server stand-in) and Function, from tasks. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndFunctionActionsTest {
    /**
     * Each test gets a fresh root, so the backup file and the Drive folder start empty and are
     * removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dataBackupWritesTheFileWhereAskedWithTheVariablesAndUploadsItForAnAccount() throws Exception {
        // %Home is set to Lisbon so its presence in the backup file shows whether variables were
        // written.
        VarNameUtil.setValue(ActionRuns.app(), "%Home", "Lisbon", "test");
        // The parent directories new/dir do not exist yet, so the first run succeeding shows the
        // action creates them.
        File backup = new File(folder.getRoot(), "new/dir/data.xml");
        // Only the path field is filled in the editor; the other args keep their defaults, and
        // with those the variables are left out of the file.
        Action action = ActionRuns.edit(322, editor -> editor.argEdits[0].setText(backup.getPath()));
        assertNull(ActionRuns.error(ActionRuns.run(action)));
        assertFalse(new String(Files.readAllBytes(backup.toPath())).contains("Lisbon"));
        // Arg 2 set to true makes the same path be rewritten with the variables included.
        action.setArg(2, true);
        ActionRuns.run(action);
        assertTrue(new String(Files.readAllBytes(backup.toPath())).contains("Lisbon"));

        // With this key holding a folder path, the upload goes to that folder and the GoogleDrive
        // reader below finds it there; commit is synchronous, so the setting is in place before
        // the next run.
        Storage.getPrefs(ActionRuns.app()).edit().putString(DriveServer.SERVER_KEY, folder.newFolder("drive").getPath()).commit();
        // An account in arg 1 makes the run upload the file as well as writing it locally.
        action.setArg(1, "ann@example.com");
        assertNull(ActionRuns.error(ActionRuns.run(action)));
        GoogleDrive drive = new GoogleDrive(ActionRuns.app(), "ann@example.com");
        // The upload is looked up in a folder named after the app, under the local file's name.
        DriveMetadataV3 uploaded = drive.find(DeviceInfo.getAppName(ActionRuns.app()), "data.xml");
        assertArrayEquals(Files.readAllBytes(backup.toPath()), drive.download(uploaded.getId()));

        // "plain" is a regular file, so a path through it cannot be created and the local write
        // fails before any upload.
        action.setArg(0, folder.newFile("plain") + "/data.xml");
        assertEquals("Local backup failed", ActionRuns.error(ActionRuns.run(action)));
        // A fresh 322 action has no path in arg 0, and this is reported as its own error.
        assertEquals("No path to backup to", ActionRuns.error(ActionRuns.run(new Action(322))));
    }

    @Test
    public void functionRunsTheCallsPickedInTheEditorAndGivesTheLastOnesOutput() throws Exception {
        ClipboardManager clipboard = ActionRuns.app().getSystemService(ClipboardManager.class);
        // The clipboard starts as abc so that appending def gives the abcdef checked below.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "abc"));
        Action function = ActionRuns.edit(365, editor -> {
            // The latest dialog before the click is kept so nextDialog can wait for a newer one.
            Dialog before = ShadowDialog.getLatestDialog();
            // The pick button of arg 1 opens the list of functions to add.
            editor.argPickButtons[1].performClick();
            AlertDialog functions = ActionRuns.nextDialog(before);
            AeSteps.clickRow(functions, "Set Clipboard");
            AlertDialog text = ActionRuns.nextDialog(functions);
            type(text, "def");
            // The dialog after the text one is confirmed unchanged; the call it produces has true
            // as its second parameter.
            ActionRuns.nextDialog(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The picked call reaches the field after the dialogs close, so the test polls until
            // it has text.
            AeSteps.waitFor(() -> editor.argEdits[1].length() > 0);
        });
        assertEquals("SetClipboard(def,true)", function.getStringArg(1).getValue());
        Task task = ActionRuns.run(function);
        // With true as the second parameter the text is appended: abc plus def gives abcdef, also
        // given in %clip_text.
        assertEquals("abcdef", task.getVar("%clip_text"));
        assertEquals("abcdef", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The package is installed so LaunchApp can resolve it.
        ActionRuns.installApp("com.example.notes", "Notes");
        // Calls separated by a space run in order; the task gets the last call's output, here
        // %app_package, while SetClipboard with false replaces the clip with x.
        function.setArg(1, "SetClipboard(x,false) LaunchApp(com.example.notes)");
        assertEquals("com.example.notes", ActionRuns.run(function).getVar("%app_package"));
        Intent launched = shadowOf(ActionRuns.app()).getNextStartedActivity();
        assertEquals("com.example.notes", launched.getComponent().getPackageName());
        assertEquals("x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void functionErrorsNameTheCallThatFailedAndStopTheRest() throws Exception {
        Action function = new Action(365);
        function.setArg(1, "nothing here");
        // Text with no call in it is rejected as a whole.
        assertEquals("No valid functions found in input", ActionRuns.error(ActionRuns.run(function)));
        function.setArg(1, "SetClipboard(a)");
        // The parameter count is checked against what the function needs.
        assertEquals("SetClipboard needs 2 parameters, not 1", ActionRuns.error(ActionRuns.run(function)));
        function.setArg(1, "LaunchApp(no.such.app) SetClipboard(b,false)");
        // The message names the failing call, and the SetClipboard after it is not run.
        assertEquals("LaunchApp: \"no.such.app\" is not a valid AppBasic", ActionRuns.error(ActionRuns.run(function)));
        function.setArg(1, "SetClipboard(c,maybe)");
        assertEquals("SetClipboard: \"maybe\" is not a valid Boolean", ActionRuns.error(ActionRuns.run(function)));
        // The clipboard is still empty, so no SetClipboard call in these failing runs took effect.
        assertNull(ActionRuns.app().getSystemService(ClipboardManager.class).getPrimaryClip());
    }
}
