/*
 * Robolectric tests for Main's task list: opening the editor from a row, the action mode, the Task
 * tab's menu, and drag and drop within the list, onto a project tab and onto the add button. Each
 * test puts tasks into project 0, starts Main, switches to the Task page and sorts by User order,
 * so row numbers follow insertion order. Actions are fired by their position in the action mode.
 * Their effects are checked on the Task objects, in the store, in preferences, and in the services
 * Robolectric records as started or stopped.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainHarness.*;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

/** The task list: a row opening the task editor, the action mode, the tab menu, drag and drop. */
@RunWith(RobolectricTestRunner.class)
public class MainTasksTest
{
    /**
     * Adds the task to project 0. Under User order, rows follow the order of these calls.
     */
    private static Task task(BackupFileStore data, String name)
    {
        Task t = BackupFileStore.createTask();
        t.setName(name);
        data.addTask(t, 0);
        return t;
    }

    private static ListView list(Main main) throws Exception
    {
        entityTab(main, ListItem.EntityType.Task).performClick();
        idle(50);
        return main.getListForType(ListItem.EntityType.Task);
    }

    @Test
    public void actionModeItems() throws Exception
    {
        BackupFileStore data = store();
        Task a = task(data, "Alpha");
        task(data, "Beta");
        Main main = start();
        ListView list = list(main);
        entityTab(main, ListItem.EntityType.Task).performLongClick();
        choose(1); // sort
        choose(Task.SortOrder.User.ordinal());
        // A plain item click with the task id as the row id starts the task editor for a result.
        // The id travels as the "tid" extra.
        list.performItemClick(null, 0, a.getId()); // a row opens the task editor
        assertEquals(a.getId(), shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("tid", 0));
        list.setItemChecked(0, true);
        // Disable and then enable both act on "Alpha" without the row being checked again, so the
        // action mode keeps its selection across these actions.
        action(main, 5); // disable
        assertFalse(a.isEnabled());
        action(main, 4); // enable
        assertTrue(a.isEnabled());
        // Run-now starts ExecuteService. The test then registers that component as a running
        // service, so that terminate-all from the tab menu finds it and stops it. The static QUEUE
        // must be empty afterwards.
        action(main, 12); // run now
        Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExecuteService.class.getName(), run.getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = run.getComponent();
        shadowOf(main.getSystemService(ActivityManager.class)).setServices(java.util.List.of(running));
        entityTab(main, ListItem.EntityType.Task).performLongClick();
        choose(0); // terminate all
        assertEquals(run.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        assertTrue(org.robolectric.util.ReflectionHelpers.<java.util.List<?>>getStaticField(ExecuteService.class, "QUEUE").isEmpty());
        // "Caller" names "Alpha" in its first action's argument, and a custom notification task
        // preference names it too. The rename has to update the task and both of these references.
        Task caller = task(data, "Caller"); // refers to Alpha: a Run Task action, a notification button
        caller.addAction(new Action(130));
        caller.getAction(0).setArg(0, "Alpha");
        Storage.getPrefs(main).edit().putString(Settings.getCustomNotTaskKey(0), "Alpha").commit();
        list.setItemChecked(0, true);
        action(main, 8); // rename
        name("First");
        assertEquals("First", a.getName());
        assertEquals("First", caller.getAction(0).getStringArg(0).getValue());
        assertEquals("First", Settings.getCustomNotTask(main, 0));
        list.setItemChecked(0, true);
        // This copies the checked row ("First") under the new name "Gamma". After that, row 1 is
        // "Beta".
        action(main, 1); // copy under a name
        name("Gamma");
        assertTrue(data.hasTask("Gamma"));
        list.setItemChecked(1, true);
        action(main, 10); // move to top
        assertEquals("Beta", data.getTasks(0, Task.SortOrder.User).get(0).getName());
        // A profile that uses "Beta" as its enter task blocks the delete. Once the profile is
        // deleted, the same still-checked row can be deleted after the confirm dialog.
        Profile user = data.newProfile(main);
        user.setTaskId(Profile.ENTER, data.findTaskId("Beta"));
        list.setItemChecked(0, true);
        action(main, 2); // delete: refused while a profile uses it
        assertTrue(data.hasTask("Beta"));
        data.deleteProfile(user.getId());
        action(main, 2); // delete
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data.hasTask("Beta"));
    }

    @Test
    public void dragAndDrop() throws Exception
    {
        BackupFileStore data = store();
        data.addProject(new Project("Other"));
        Task a = task(data, "Alpha");
        task(data, "Beta");
        Task c = task(data, "Gamma");
        task(data, "Delta");
        Main main = start();
        ListView list = list(main);
        entityTab(main, ListItem.EntityType.Task).performLongClick();
        choose(1); // sort
        choose(Task.SortOrder.User.ordinal());
        // Dragging a row that is not checked starts no drag. Main's lastClickedPos then holds -2.
        drag(list, 0);
        assertEquals("a row that is not selected is not dragged: the list scrolls", -2,
                (int) org.robolectric.util.ReflectionHelpers.getField(main, "lastClickedPos"));
        list.setItemChecked(0, true);
        drag(list, 0);
        // The last of the four rows is child 3. Dropping 5 pixels inside it moves "Alpha" from
        // position 0 to position 3.
        View last = list.getChildAt(3);
        drop(list, last.getLeft() + 5, last.getTop() + 5); // onto the last row
        assertEquals(a.getId(), data.getTasks(0, Task.SortOrder.User).get(3).getId());
        list.setItemChecked(3, true);
        drag(list, 3);
        View tab = MainProjectsTest.tabs(main).getTabView(1);
        // "Alpha" at row 3 is dropped 5 pixels inside project tab 1, in the tab host's
        // coordinates, which moves it into project 1. This leaves "Beta", "Gamma" and "Delta" in
        // project 0, so row 1 is "Gamma".
        drop(main.findViewById(R.id.project_tab_host), tab.getLeft() + 5, 5);
        assertEquals(1, data.getProjectIndexOfTask(a.getId()));
        list.setItemChecked(1, true);
        drag(list, 1);
        View bin = main.findViewById(R.id.button_add);
        // A drag-started event sent to the root turns the add button into a bin. Its content
        // description becomes "Delete" and a foreground shows the word. The drop removes that
        // foreground again, and a confirm deletes the task.
        list.getRootView().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        assertEquals("Delete", bin.getContentDescription());
        assertNotNull("the bin shows its word", bin.getForeground());
        drop(bin, 5, 5); // the bin
        assertNull("the add button's own word is back", bin.getForeground());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data.hasTask(c.getId()));
        // Both remaining rows are checked, but only row 1 is dragged. Dropping it on the bin still
        // deletes every checked task, which leaves project 0 empty.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        drag(list, 1);
        drop(main.findViewById(R.id.button_add), 5, 5); // both checked ones
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(data.getTasks(0, Task.SortOrder.User).isEmpty());
    }
}
