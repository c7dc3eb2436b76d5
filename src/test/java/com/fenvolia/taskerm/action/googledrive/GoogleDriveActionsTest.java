/*
 * Runs the Drive actions by code (327 sign in, 321 upload, 324 list, 326 download, 325 trash)
 * against a Drive server setting that names the test's temporary folder. Each test first signs in
 * by answering the sign-in dialog with the account, and later actions name that account in arg 1.
 * One test follows a file through upload, listing, download and trash by the id the upload
 * returned. The others cover uploading text data with overwrite and the error messages for a
 * missing sign-in, folder or file. Actions are filled either through the editor or through the
 * action helper.
 */
package com.fenvolia.taskerm.action.googledrive;

import static com.fenvolia.taskerm.action.TaskScreens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.action.TaskScreens;
import com.fenvolia.taskerm.google.drive.DriveServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.Task;

/** The Drive actions from tasks, on the Drive server stand-in (a local folder, the "googleDriveServer" setting). */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveActionsTest {
    private static final String ANN = "ann@example.com";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test so every upload lands under that test's own temporary root.
     */
    @Before
    public void server() {
        Storage.getPrefs(ActionRuns.app()).edit().putString(DriveServer.SERVER_KEY, folder.getRoot().getPath()).commit();
    }

    /**
     * Values go to args 1 onward in order; a null or any other type leaves that arg unset, so null
     * works as a gap: action(326, ANN, FileId ordinal, id, null, null, path) sets args 1, 2, 3 and
     * 6.
     */
    private static Action action(int code, Object... args) {
        Action action = new Action(code);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) action.setArg(i + 1, (String) args[i]);
            else if (args[i] instanceof Integer) action.setArg(i + 1, (Integer) args[i]);
        }
        return action;
    }

    @Test
    public void aFileIsUploadedListedDownloadedWithTheSameBytesAndTrashed() throws Exception {
        // The sign-in action is saved unchanged; the account comes from typing it into the dialog
        // shown when it runs, and %gd_account confirms it.
        Action signIn = ActionRuns.edit(327, editor -> { });
        assertEquals(ANN, TaskScreens.run(dialog -> type(dialog, ANN), signIn).getVar("%gd_account"));

        // The file is compared byte for byte after download.
        byte[] bytes = {0, 1, 2, (byte) 0xff, 10, 13};
        File local = folder.newFile("photo.bin");
        Files.write(local.toPath(), bytes);
        // Arg 2 is the local file, arg 4 the remote folder path with a slash between folders, and
        // arg 5 the description.
        Action upload = ActionRuns.edit(321, editor -> {
            editor.argEdits[1].setText(ANN);
            editor.argEdits[2].setText(local.getPath());
            editor.argEdits[4].setText("Docs/Pics");
            editor.argEdits[5].setText("holiday");
        });
        Task task = ActionRuns.run(upload);
        assertNull(task.getVar("%errmsg"));
        // The id is kept to match the list, download and trash results against.
        String id = task.getVar("%gd_id");
        assertEquals("photo.bin", task.getVar("%gd_name"));
        assertEquals("holiday", task.getVar("%gd_description"));

        Action list = ActionRuns.edit(324, editor -> {
            editor.argEdits[1].setText(ANN);
            // Spinner 3 limits the list to files, in the folder given in arg 4.
            editor.spinners[3].setSelection(FilesOrFolders.Files.ordinal());
            editor.argEdits[4].setText("Docs/Pics");
        });
        task = ActionRuns.run(list);
        // Exactly one file is in the folder: %gd_id1 is set and %gd_id2 is not.
        assertEquals(id, task.getVar("%gd_id1"));
        assertNull(task.getVar("%gd_id2"));
        // Listing folders inside Docs gives Pics, so the upload created both levels of the path.
        assertEquals("Pics", ActionRuns.run(action(324, ANN, ListType.RemoteFolder.ordinal(), FilesOrFolders.Folders.ordinal(), "Docs")).getVar("%gd_name1"));

        File back = new File(folder.getRoot(), "back.bin");
        Action download = ActionRuns.edit(326, editor -> {
            editor.argEdits[1].setText(ANN);
            // In RemotePath mode the file is named by folder (arg 4) and name (arg 5), and arg 6
            // is where it is saved locally.
            editor.spinners[2].setSelection(DownloadType.RemotePath.ordinal());
            editor.argEdits[4].setText("Docs/Pics");
            editor.argEdits[5].setText("photo.bin");
            editor.argEdits[6].setText(back.getPath());
        });
        assertEquals(id, ActionRuns.run(download).getVar("%gd_id"));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));

        Action trash = ActionRuns.edit(325, editor -> {
            editor.argEdits[1].setText(ANN);
            editor.argEdits[4].setText(id);
        });
        // Trash takes the file id in arg 4 and reports no error.
        assertNull(ActionRuns.run(trash).getVar("%errmsg"));
        // After trashing, the list finds nothing and the download by path reports the missing
        // name.
        assertNull(ActionRuns.run(list).getVar("%gd_id1"));
        assertEquals("No file named photo.bin in the Google Drive folder Docs/Pics", ActionRuns.error(ActionRuns.run(download)));
    }

    @Test
    public void dataNeedsANameAndOverwriteReplacesTheFileOfThatName() throws Exception {
        TaskScreens.run(dialog -> type(dialog, ANN), new Action(327));
        // Arg 2 here holds text rather than a file path; with no name in arg 3 the upload is
        // refused.
        assertEquals("Uploading data needs a remote file name", ActionRuns.error(ActionRuns.run(action(321, ANN, "first"))));
        String id = ActionRuns.run(action(321, ANN, "first", "note.txt")).getVar("%gd_id");
        Action again = action(321, ANN, "second", "note.txt");
        // Arg 6 turns on overwrite, so the second upload replaces note.txt and returns the same id
        // rather than a new file.
        again.setArg(6, true);
        assertEquals(id, ActionRuns.run(again).getVar("%gd_id"));
        // The Query list type in arg 2 with "ote.t" in arg 5 finds note.txt by part of its name.
        assertEquals(id, ActionRuns.run(action(324, ANN, ListType.Query.ordinal(), 0, null, "ote.t")).getVar("%gd_id1"));
        File back = new File(folder.getRoot(), "note.txt");
        ActionRuns.run(action(326, ANN, DownloadType.FileId.ordinal(), id, null, null, back.getPath()));
        // The downloaded content is the second upload's, so overwriting replaced the data as well
        // as keeping the id.
        assertEquals("second", new String(Files.readAllBytes(back.toPath())));
    }

    @Test
    public void aMissingSignInOrFileEndsInItsOwnMessage() throws Exception {
        // Cancelling the sign-in dialog ends the action with this message.
        assertEquals("The result was canceled", ActionRuns.error(TaskScreens.run(Dialog::cancel, new Action(327))));
        // Listing before any sign-in names the account and points to the sign-in action.
        assertEquals("Not signed in to Google Drive as " + ANN + ". Use the Google Drive Sign In action first.",
                ActionRuns.error(ActionRuns.run(action(324, ANN))));
        TaskScreens.run(dialog -> type(dialog, ANN), new Action(327));
        // Signing in as a second account while another is signed in is refused.
        assertEquals("Signed in to Google Drive as " + ANN + ", not as bob@example.com", ActionRuns.error(ActionRuns.run(action(327, "bob@example.com"))));
        // With list type 0 and filter 0, a folder that does not exist is reported by its name.
        assertEquals("No folder Nowhere", ActionRuns.error(ActionRuns.run(action(324, ANN, 0, 0, "Nowhere"))));
        // Trashing an unknown id ends in this general message, with the server's code and detail
        // in brackets.
        assertEquals("The operation failed with no more detailed information. (13: No file with id x1)",
                ActionRuns.error(ActionRuns.run(action(325, ANN, 0, 0, "x1"))));
    }
}
