package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The task list: new task, a row opening the task editor, the action mode, import. */
@RunWith(RobolectricTestRunner.class)
public class MainTasksTest
{
    private static Task task(BackupFileStore data, String name)
    {
        Task t = BackupFileStore.createTask();
        t.setName(name);
        data.addTask(t, 0);
        return t;
    }

    private static ListView list(Main main) throws Exception
    {
        MainHarness.entityTab(main, ListItem.EntityType.Task).performClick();
        MainHarness.idle(50);
        return main.getListForType(ListItem.EntityType.Task);
    }

    @Test
    public void newTaskAndRowClick() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        Main main = MainHarness.start();
        ListView list = list(main);
        main.findViewById(R.id.button_add).performClick();
        MainHarness.name("Wash");
        MainHarness.pick(main, MacroEdit.class, a -> a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        Task t = data.getTaskByName("Wash");
        assertNotNull(t);
        assertTrue(data.getProject(0).containsTask(t.getId()));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, t.getId());
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MacroEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(t.getId(), edit.getIntExtra("tid", 0));
    }

    @Test
    public void actionModeItems() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        Task a = task(data, "Alpha");
        task(data, "Beta");
        Main main = MainHarness.start();
        ListView list = list(main);
        MainHarness.entityTab(main, ListItem.EntityType.Task).performLongClick();
        MainHarness.choose(1); // sort
        MainHarness.choose(Task.SortOrder.User.ordinal());
        list.setItemChecked(0, true);
        MainHarness.action(main, 5); // disable
        assertFalse(a.isEnabled());
        MainHarness.action(main, 4); // enable
        assertTrue(a.isEnabled());
        MainHarness.action(main, 12); // run now
        Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExecuteService.class.getName(), run.getComponent().getClassName());
        MainHarness.action(main, 8); // rename
        MainHarness.name("First");
        assertEquals("First", a.getName());
        list.setItemChecked(0, true);
        MainHarness.action(main, 1); // copy under a name
        MainHarness.name("Gamma");
        assertTrue(data.hasTask("Gamma"));
        list.setItemChecked(1, true);
        MainHarness.action(main, 10); // move to top
        assertEquals("Beta", data.getTasks(0, Task.SortOrder.User).get(0).getName());
        list.setItemChecked(0, true);
        MainHarness.action(main, 3); // export
        MainHarness.choose(5); // XML to SD
        File f = new File(Task.getTasksDir(), "Beta.tsk.xml");
        assertTrue(f.isFile());
        Profile user = data.newProfile(main);
        user.setTaskId(Profile.ENTER, data.findTaskId("Beta"));
        list.setItemChecked(0, true);
        MainHarness.action(main, 2); // delete: refused while a profile uses it
        assertTrue(data.hasTask("Beta"));
        data.deleteProfile(user.getId());
        MainHarness.action(main, 2); // delete
        MainHarness.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data.hasTask("Beta"));
        MainHarness.entityTab(main, ListItem.EntityType.Task).performLongClick();
        MainHarness.choose(2); // import
        MainHarness.reply(main, Activity.RESULT_OK, new Intent().putExtra("path", f.toString()));
        assertTrue(data.hasTask("Beta"));
    }

    @Test
    public void dragAndDrop() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        data.addProject(new Project("Other"));
        Task a = task(data, "Alpha");
        task(data, "Beta");
        Task c = task(data, "Gamma");
        task(data, "Delta");
        Main main = MainHarness.start();
        ListView list = list(main);
        MainHarness.entityTab(main, ListItem.EntityType.Task).performLongClick();
        MainHarness.choose(1); // sort
        MainHarness.choose(Task.SortOrder.User.ordinal());
        MainHarness.drag(list, 0);
        View last = list.getChildAt(3);
        MainHarness.drop(list, last.getLeft() + 5, last.getTop() + 5); // onto the last row
        assertEquals(a.getId(), data.getTasks(0, Task.SortOrder.User).get(3).getId());
        MainHarness.drag(list, 3);
        View tab = MainProjectsTest.tabs(main).getTabView(1);
        MainHarness.drop(main.findViewById(R.id.project_tab_host), tab.getLeft() + 5, 5);
        assertEquals(1, data.getProjectIndexOfTask(a.getId()));
        MainHarness.drag(list, 1);
        MainHarness.drop(main.findViewById(R.id.button_add), 5, 5); // the bin
        MainHarness.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data.hasTask(c.getId()));
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        MainHarness.drag(list, 1);
        MainHarness.drop(main.findViewById(R.id.button_add), 5, 5); // both checked ones
        MainHarness.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(data.getTasks(0, Task.SortOrder.User).isEmpty());
    }
}
