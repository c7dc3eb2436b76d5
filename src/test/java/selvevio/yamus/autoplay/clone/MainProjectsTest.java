/*
 * Robolectric tests for the menu that a long press on a project tab opens in Main, and for what
 * its entries do to the stored projects. Each test fills the shared store first, then starts Main
 * so that Main loads that data. It then opens the menu on a tab and picks an entry by its
 * position. Results are checked both in the store and in the tab bar. Screens that the menu starts
 * for a result, such as the icon picker and the import file pick, are answered by hand, and the
 * answer is handed back to Main.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainHarness.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The project tab menu (long press on a project tab) and drops on a project tab. */
@RunWith(RobolectricTestRunner.class)
public class MainProjectsTest
{
    /**
     * Reads Main's private projectTabs field by reflection. MainScenesTest and MainTasksTest also
     * call this to find a project tab to drop rows on.
     */
    static TabBar tabs(Main main)
    {
        return org.robolectric.util.ReflectionHelpers.getField(main, "projectTabs");
    }

    /**
     * The long press must come first, because it is what shows the popup that choose then picks
     * from. The item argument is the entry's position in that menu; the comments at each call name
     * the entry.
     */
    private static void menu(Main main, int tab, int item) throws Exception
    {
        tabs(main).getTabView(tab).performLongClick();
        choose(item);
    }

    @Test
    public void addRenameShift() throws Exception
    {
        // Three projects after two additions shows that the store starts with one project: 1 +
        // "Extra" + "Work" = 3.
        BackupFileStore data = store();
        data.addProject(new Project("Extra"));
        Main main = start();
        menu(main, 0, 0); // Add
        name("Work");
        // A new project is appended at the end, so "Work" lands at index 2 and gets the third tab.
        assertEquals(3, data.getProjectCount());
        assertEquals("Work", data.getProject(2).getName());
        assertEquals(3, tabs(main).getTabCount());
        // Adding the same name again leaves the count at three. The name dialog stays showing and
        // has to be dismissed before the next menu can open.
        menu(main, 0, 0); // Add a name that is taken: refused, the dialog comes back
        name("Work");
        assertEquals(3, data.getProjectCount());
        assertTrue(popup() instanceof NameDialog && popup().isShowing());
        popup().dismiss();
        // Tab 2 is "Work". It is renamed, then shifted left to index 1 (swapping with "Extra") and
        // shifted right back to index 2.
        menu(main, 2, 5); // Rename
        name("Home");
        assertEquals("Home", data.getProject(2).getName());
        menu(main, 2, 7); // ShiftLeft
        assertEquals("Home", data.getProject(1).getName());
        menu(main, 1, 8); // ShiftRight
        assertEquals("Home", data.getProject(2).getName());
    }

    @Test
    public void lockAndIcon() throws Exception
    {
        BackupFileStore data = store();
        Main main = start();
        // No lock code is stored in this test, yet Lock still marks the project. The toast that
        // follows is the need-lock-code tip.
        menu(main, 0, 4); // Lock
        assertTrue(data.getProject(0).isLocked());
        assertEquals(main.getString(R.string.tip_need_lock_code), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        menu(main, 0, 9); // Unlock
        assertFalse(data.getProject(0).isLocked());
        menu(main, 0, 6); // SetIcon
        // SetIcon starts a picker for a result. The test runs ImageSelect on that same intent,
        // taps the first grid cell, and passes the picker's result code and intent back to Main.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity select = Robolectric.buildActivity(ImageSelect.class, pick).setup().get();
        GridView grid = find(select.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle(50);
        assertNotNull(data.getProject(0).getIcon());
    }

    @Test
    public void lockedProjectOpensWithTheLockCode() throws Exception
    {
        BackupFileStore data = store();
        Project secret = new Project("Secret");
        secret.setLocked(true);
        data.addProject(secret);
        // Stores "1234" under the "lcD" key, which is what the gate dialog's entry is checked
        // against.
        Storage.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("lcD", "1234").commit();
        // ServiceGate is reset before Main starts and again at the end of the test.
        ServiceGate.reset();
        Main main = start();
        // The wrong code goes first. Each pass clicks the locked tab and checks that the selection
        // is still tab 0, because the gate dialog appears before any switch. After "4321" it stays
        // at 0, so the second pass sees 0 again, and only "1234" lets tab 1 become selected.
        for (String code : new String[]{"4321", "1234"}) {
            tabs(main).getTabView(1).performClick();
            idle(50);
            assertEquals(0, tabs(main).getSelected());
            AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
            find(gate.getWindow().getDecorView(), EditText.class).setText(code);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(1, tabs(main).getSelected());
        ServiceGate.reset();
    }

    @Test
    public void deleteExportImport() throws Exception
    {
        BackupFileStore data = store();
        data.addProject(new Project("Extra"));
        Task t = BackupFileStore.createTask();
        t.setName("Inside");
        // The task goes into project index 1 ("Extra"), so deleting that project with its contents
        // also removes the task.
        data.addTask(t, 1);
        Main main = start();
        menu(main, 1, 2); // Export
        // Export asks for a format in a second popup. Entry 5 writes the project as XML, named
        // after the project, into the export directory.
        choose(5); // XmlToSD
        File f = new File(Project.getExportDir(), "Extra.prj.xml");
        assertTrue(f.toString(), f.isFile());
        menu(main, 1, 1); // Delete
        choose(0); // with contents
        assertEquals(1, data.getProjectCount());
        assertFalse(data.hasTask("Inside"));
        // Import starts a file pick for a result. The test answers it with RESULT_OK and a "path"
        // extra that points at the file just exported, which brings back both the project and its
        // task.
        menu(main, 0, 3); // Import
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", f.toString()));
        idle(50);
        assertEquals(2, data.getProjectCount());
        assertTrue(data.hasTask("Inside"));
        // This time the delete keeps the contents. The task moves to project 0, and only one tab
        // is left.
        menu(main, 1, 1); // Delete
        choose(1); // keep the contents: they go to the first project
        assertEquals(1, data.getProjectCount());
        assertEquals(0, data.getProjectIndexOfTask(data.findTaskId("Inside")));
        assertEquals(1, tabs(main).getTabCount());
    }
}
