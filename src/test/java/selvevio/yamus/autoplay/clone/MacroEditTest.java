/*
 * Opens MacroEdit as Main does, edits a task through the editor's rows, menus and action editor,
 * saves with Up, and delivers the result back to Main. The tests then check what the store holds
 * and what a run does. TaskRuns supplies the store, Main, activity launches and service runs.
 * codes and assertCodes compare action codes. rowMenu and runFromTaskList drive a row's long-press
 * menu and the Run item of Main's task list.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.TaskRuns.action;
import static selvevio.yamus.autoplay.clone.TaskRuns.actionList;
import static selvevio.yamus.autoplay.clone.TaskRuns.app;
import static selvevio.yamus.autoplay.clone.TaskRuns.idle;

import android.app.AlertDialog;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The task editor as Main opens it, and the edited task running. */
@RunWith(RobolectricTestRunner.class)
public class MacroEditTest {
    private static final int TORCH = 511, STAY_ON = 820, NEXT_ALARM = 364;

    /**
     * Collects the task's action codes in list order.
     */
    private static int[] codes(Task task) {
        int[] codes = new int[task.getActionCount()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = task.getAction(i).getCode();
        }
        return codes;
    }

    private static void assertCodes(Task task, int... expected) {
        // Compares as strings so that a failure message shows both arrays whole.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(codes(task)));
    }

    /** Long-presses a row of the editor's action list and picks an item of its menu. */
    private static void rowMenu(MacroEdit edit, int row, int item) throws InterruptedException {
        ListView list = actionList(edit);
        // Calls the long-click listener directly, with row as both position and id. The menu it
        // opens is then read as the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu item is chosen by position, and the same number is passed as its id.
        menu.getListView().performItemClick(null, item, item);
        idle();
    }

    /** Runs the checked row of Main's task list with the action bar's Run item. */
    private static void runFromTaskList(Main main, int rows, int row) throws Exception {
        TaskRuns.listOf(main, rows).setItemChecked(row, true);
        // actionMode is private in Main, so it is read by reflection after checking the row has
        // started the action mode.
        Field field = Main.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(main);
        ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().findItem(12), 0);
        idle();
        // The Run item only starts ExecuteService; running the started service produces the
        // effects checked below.
        TaskRuns.runStartedService();
    }

    @Test
    public void newTaskFromMainGetsTwoActionsIsSavedAndRuns() throws Exception {
        CameraManager cameras = TaskRuns.addTorchCamera();
        long alarm = ExecuteServiceTest.setAlarmClock();
        // The store is reset before Main starts, so the task list begins with only what the test
        // adds.
        TaskRuns.freshStore();
        Main main = TaskRuns.startMain("Tasks");
        main.findViewById(R.id.button_add).performClick();
        idle();
        // The name goes into the dialog the add button opens, and Main then starts MacroEdit for a
        // result with that name filled in.
        TaskRuns.enterName("Morning");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        MacroEdit edit = TaskRuns.open(MacroEdit.class, started);
        assertEquals("Morning", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertEquals(0, actionList(edit).getCount());

        edit.findViewById(R.id.button_add_action).performClick();
        // Selection 1 of the first spinner turns the torch argument on, as the later run shows.
        TaskRuns.editAction(edit, TORCH, actionEdit -> actionEdit.spinners[0].setSelection(1));
        edit.findViewById(R.id.button_add_action).performClick();
        TaskRuns.editAction(edit, NEXT_ALARM, actionEdit -> { });
        ListView rows = actionList(edit);
        assertEquals(2, rows.getCount());
        // Rows are numbered from 1 and start with the action's label.
        assertTrue(rows.getItemAtPosition(1).toString().startsWith("2. " + ActionSpecs.getLabel(NEXT_ALARM)));
        // Up saves and finishes the editor, and deliver hands its result to Main, which stores the
        // task.
        TaskRuns.up(edit);
        TaskRuns.deliver(main, started, edit);

        Task saved = BackupFileStore.get(app()).getTaskByName("Morning");
        assertCodes(saved, TORCH, NEXT_ALARM);
        runFromTaskList(main, 1, 0);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // %na_time is in seconds, as in ExecuteServiceTest.
        assertEquals(String.valueOf(alarm / 1000), saved.getVar("%na_time"));
        assertNull(saved.getVar("%err"));
    }

    @Test
    public void taskWhoseFirstActionFailsShowsErrAndStops() throws Exception {
        ExecuteServiceTest.setAlarmClock();
        // There is no torch camera here, so the first action fails and stops the task before
        // NEXT_ALARM.
        Task task = TaskRuns.addTask(TaskRuns.freshStore(), "NoTorch", action(TORCH, 1), new Action(NEXT_ALARM));
        Main main = TaskRuns.startMain("Tasks");

        runFromTaskList(main, 1, 0);
        assertEquals("1", task.getVar("%err"));
        assertEquals("No camera id for status", task.getVar("%errmsg"));
        assertNull(task.getVar("%na_time"));
    }

    @Test
    public void existingTaskIsEditedMovedRenamedAndRunFromTheEditor() throws Exception {
        CameraManager cameras = TaskRuns.addTorchCamera();
        BackupFileStore data = TaskRuns.freshStore();
        TaskRuns.addTask(data, "Other");
        Task task = TaskRuns.addTask(data, "Evening", new Action(NEXT_ALARM), action(TORCH, 0), action(STAY_ON, 1));
        Main main = TaskRuns.startMain("Tasks");

        ListView tasks = TaskRuns.listOf(main, 2);
        // The test does not assume the order of the two tasks, so it finds the row that holds
        // Evening.
        int row = tasks.getItemAtPosition(0) == task ? 0 : 1;
        tasks.performItemClick(tasks.getChildAt(row), row, tasks.getItemIdAtPosition(row));
        idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        MacroEdit edit = TaskRuns.open(MacroEdit.class, started);
        assertEquals(3, actionList(edit).getCount());

        ListView list = actionList(edit);
        // Opens row 1, the TORCH 0 action, and sets its first spinner to 1; the saved task later
        // shows its first argument true.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TaskRuns.editAction(edit, -1, actionEdit -> actionEdit.spinners[0].setSelection(1));
        // Starting from NEXT_ALARM, TORCH, STAY_ON, these two menus leave TORCH, NEXT_ALARM: row 0
        // ends below row 1 and the STAY_ON row is gone.
        rowMenu(edit, 0, 1);
        rowMenu(edit, 2, 2);
        assertEquals(2, actionList(edit).getCount());

        // Options item 1 runs the unsaved edits from the editor. The torch comes on, and STAY_ON,
        // now removed, leaves the setting at 0.
        shadowOf(edit).clickMenuItem(1);
        idle();
        TaskRuns.runStartedService();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(0, Settings.Global.getInt(app().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0));

        EditText name = (EditText) edit.findViewById(R.id.name);
        // An empty name and a name another task already uses both keep the editor open; only Night
        // lets Up finish.
        name.setText("");
        TaskRuns.up(edit);
        assertFalse(edit.isFinishing());
        name.setText("Other");
        TaskRuns.up(edit);
        assertFalse(edit.isFinishing());
        name.setText("Night");
        TaskRuns.up(edit);
        TaskRuns.deliver(main, started, edit);

        Task saved = data.getTaskByName("Night");
        // The rename keeps the task's id, and no task keeps the old name.
        assertEquals(task.getId(), saved.getId());
        assertNull(data.getTaskByName("Evening"));
        assertCodes(saved, TORCH, NEXT_ALARM);
        assertTrue(saved.getAction(0).getBoolArg(0).getValue());
        // Main's list still shows two tasks after the rename.
        TaskRuns.listOf(main, 2);
    }

    @Test
    public void profileTaskSlotIsEditedAndKept() throws Exception {
        BackupFileStore data = TaskRuns.freshStore();
        Task task = TaskRuns.addTask(data, null, new Action(NEXT_ALARM));
        // The profile gets a time context and this task in its ENTER slot, and is added to project
        // 0 so that Main's Profiles tab shows it.
        Profile profile = data.newProfile(app());
        profile.addContext(new TimeContext());
        profile.setTaskId(Profile.ENTER, task.getId());
        profile.expand();
        data.addProfileToProject(profile.getId(), 0);
        Main main = TaskRuns.startMain("Profiles");

        // task_layout_one on the profile row opens the ENTER task in MacroEdit.
        TaskRuns.listOf(main, 1).getChildAt(0).findViewById(R.id.task_layout_one).performClick();
        idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        MacroEdit edit = TaskRuns.open(MacroEdit.class, started);
        assertEquals(1, actionList(edit).getCount());
        edit.findViewById(R.id.button_add_action).performClick();
        TaskRuns.editAction(edit, TORCH, actionEdit -> actionEdit.spinners[0].setSelection(1));
        TaskRuns.up(edit);
        TaskRuns.deliver(main, started, edit);

        // The edited task stays in the same slot under the same id, with TORCH appended after
        // NEXT_ALARM.
        assertEquals(task.getId(), profile.getTaskId(Profile.ENTER));
        assertCodes(data.getTask(task.getId()), NEXT_ALARM, TORCH);
    }
}
