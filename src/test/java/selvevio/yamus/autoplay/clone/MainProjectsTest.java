package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The project tab menu (long press on a project tab) and drops on a project tab. */
@RunWith(RobolectricTestRunner.class)
public class MainProjectsTest
{
    static TabBar tabs(Main main) throws Exception
    {
        java.lang.reflect.Field f = Main.class.getDeclaredField("projectTabs");
        f.setAccessible(true);
        return (TabBar) f.get(main);
    }

    private static void menu(Main main, int tab, int item) throws Exception
    {
        tabs(main).getTabView(tab).performLongClick();
        MainHarness.choose(item);
    }

    @Test
    public void addRenameShift() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        data.addProject(new Project("Extra"));
        Main main = MainHarness.start();
        menu(main, 0, 0); // Add
        MainHarness.name("Work");
        assertEquals(3, data.getProjectCount());
        assertEquals("Work", data.getProject(2).getName());
        assertEquals(3, tabs(main).getTabCount());
        menu(main, 0, 0); // Add a name that is taken: refused, the dialog comes back
        MainHarness.name("Work");
        assertEquals(3, data.getProjectCount());
        assertTrue(MainHarness.popup() instanceof NameDialog && MainHarness.popup().isShowing());
        MainHarness.popup().dismiss();
        menu(main, 2, 5); // Rename
        MainHarness.name("Home");
        assertEquals("Home", data.getProject(2).getName());
        menu(main, 2, 7); // ShiftLeft
        assertEquals("Home", data.getProject(1).getName());
        menu(main, 1, 8); // ShiftRight
        assertEquals("Home", data.getProject(2).getName());
    }

    @Test
    public void lockAndIcon() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        Main main = MainHarness.start();
        menu(main, 0, 4); // Lock
        assertTrue(data.getProject(0).isLocked());
        menu(main, 0, 9); // Unlock
        assertFalse(data.getProject(0).isLocked());
        menu(main, 0, 6); // SetIcon
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity select = Robolectric.buildActivity(ImageSelect.class, pick).setup().get();
        GridView grid = MainHarness.find(select.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        MainHarness.idle(50);
        assertNotNull(data.getProject(0).getIcon());
    }

    @Test
    public void deleteExportImport() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        data.addProject(new Project("Extra"));
        Task t = BackupFileStore.createTask();
        t.setName("Inside");
        data.addTask(t, 1);
        Main main = MainHarness.start();
        menu(main, 1, 2); // Export
        MainHarness.choose(5); // XmlToSD
        File f = new File(Project.getExportDir(), "Extra.prj.xml");
        assertTrue(f.toString(), f.isFile());
        menu(main, 1, 1); // Delete
        MainHarness.choose(0); // with contents
        assertEquals(1, data.getProjectCount());
        assertFalse(data.hasTask("Inside"));
        menu(main, 0, 3); // Import
        MainHarness.reply(main, Activity.RESULT_OK, new Intent().putExtra("path", f.toString()));
        assertEquals(2, data.getProjectCount());
        assertTrue(data.hasTask("Inside"));
        menu(main, 1, 1); // Delete
        MainHarness.choose(1); // keep the contents: they go to the first project
        assertEquals(1, data.getProjectCount());
        assertEquals(0, data.getProjectIndexOfTask(data.findTaskId("Inside")));
        assertEquals(1, tabs(main).getTabCount());
    }
}
