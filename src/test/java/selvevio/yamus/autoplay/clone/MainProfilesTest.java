/*
 * Exercises Main's profile list under Robolectric: creating profiles through context pickers,
 * editing a profile's contexts and task slots from its row, and the selection action bar. Most
 * tests build data before start with seed, which adds one profile named "Morning" with a time
 * context and an enter task. The row helper then fetches that profile's view. Taps on parts of a
 * row open picker activities, handled through pick, or menus answered with choose by position or
 * by task ID. Each result is checked on the Profile or store objects rather than on the screen.
 * getContext and hasContext index contexts by type, so an assertion reads the kind of context from
 * its slot number.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainHarness.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile list: new profiles, their contexts and task slots, the action mode. */
@RunWith(RobolectricTestRunner.class)
public class MainProfilesTest
{
    @Test
    public void newProfileWithTimeAndTask() throws Exception
    {
        BackupFileStore data = store();
        Task t = BackupFileStore.createTask();
        t.setName("Lights");
        data.addTask(t, 0);
        Main main = start();
        main.findViewById(R.id.button_add).performClick();
        // A new profile starts with its context: the type menu comes first, then the picker for
        // that type.
        choose(1); // time
        pick(main, TimeSelect.class, a -> {
            TimePicker from = (TimePicker) a.findViewById(R.id.time_from);
            from.setHour(8);
            from.setMinute(0);
            a.findViewById(R.id.button_ok).performClick();
        });
        assertEquals(1, data.getProfileCount());
        Profile p = data.getProfile(data.getProfileIds().get(0));
        // 480 minutes after midnight is the 8:00 set in the picker: 8 * 60 + 0.
        assertEquals(480, ((TimeContext) p.getContext(1)).getStart(main));
        // The task chooser is answered by task ID rather than by position, and the chosen task
        // goes into the ENTER slot.
        choose(t.getId());
        assertEquals(t.getId(), p.getTaskId(Profile.ENTER));
        ListView list = main.getListForType(ListItem.EntityType.Profile);
        assertEquals(1, list.getAdapter().getCount());
        main.findViewById(R.id.button_add).performClick(); // a second one, left without a task
        choose(2); // day
        pick(main, DaySelect.class, a -> a.findViewById(R.id.button_ok).performClick());
        assertEquals(2, data.getProfileCount());
        // Dismissing the task chooser leaves the second profile without a task, which brings up
        // the dialog answered below.
        popup().dismiss(); // no task chosen
        answer(DialogInterface.BUTTON_POSITIVE); // delete the unfinished profile
        assertEquals(1, data.getProfileCount());
        // The list adapter follows the store, so after the unfinished profile is deleted both
        // counts fall back to one.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A named profile in the first project: a time context from 8:00 and the enter task "Lights". */
    static Profile seed(BackupFileStore data)
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // The task is created and added to project 0 before the profile, so its ID exists when the
        // enter slot is set.
        Task t = BackupFileStore.createTask();
        t.setName("Lights");
        data.addTask(t, 0);
        Profile p = data.newProfile(ctx);
        TimeContext time = new TimeContext();
        // Start is held in minutes after midnight: 480 = 8 * 60, which the time picker in
        // contextClickEditsInPicker shows as hour 8.
        time.setStart(480);
        p.addContext(time);
        p.setName("Morning");
        p.setTaskId(Profile.ENTER, t.getId());
        // The profile joins project 0, whose list Main shows and row reads.
        data.addProfileToProject(p.getId(), 0);
        return p;
    }

    static View row(Main main, int position) throws Exception
    {
        idle(0);
        ListView list = main.getListForType(ListItem.EntityType.Profile);
        // ListView keeps child views only for visible rows, so the child index is the position
        // minus the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // If the row is off screen there is no child, so a fresh view is built from the adapter.
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    @Test
    public void contextClickEditsInPicker() throws Exception
    {
        BackupFileStore data = store();
        Profile p = seed(data);
        // Each context type has its own slot, so app, the seeded time, day and location sit in
        // slots 0 to 3. context_layout_one to four show them in that order.
        p.addContext(new AppRef());
        p.addContext(new DayContext());
        LocationContext loc = new LocationContext();
        loc.setName("Office");
        p.addContext(loc);
        Main main = start();
        row(main, 0).findViewById(R.id.context_layout_one).performClick(); // app
        pick(main, AppSelect.class, a -> {
            ((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
            a.findViewById(R.id.button_ok).performClick();
        });
        // The first row of the app list is Main's own package, the only package expected in the
        // result.
        assertEquals(java.util.Arrays.asList(main.getPackageName()), ((AppRef) p.getContext(0)).getPackages());
        row(main, 0).findViewById(R.id.context_layout_two).performClick(); // time: shows 8:00, set to 9:30
        pick(main, TimeSelect.class, a -> {
            TimePicker from = (TimePicker) a.findViewById(R.id.time_from);
            // The picker opens on the stored value: 480 minutes shows as hour 8.
            assertEquals(8, (int) from.getHour());
            from.setHour(9);
            from.setMinute(30);
            a.findViewById(R.id.button_ok).performClick();
        });
        // 9:30 is stored as 9 * 60 + 30 = 570 minutes.
        assertEquals(570, ((TimeContext) p.getContext(1)).getStart(main));
        row(main, 0).findViewById(R.id.context_layout_three).performClick(); // day
        pick(main, DaySelect.class, a -> {
            android.widget.GridLayout week = (android.widget.GridLayout) a.findViewById(R.id.week_day_grid);
            // Grid child 1 is the week day that hasWeekDay(1) then reports.
            week.getChildAt(1).performClick();
            a.findViewById(R.id.button_ok).performClick();
        });
        assertTrue(((DayContext) p.getContext(2)).hasWeekDay(1));
        row(main, 0).findViewById(R.id.context_layout_four).performClick(); // location
        pick(main, LocSelect.class, a -> {
            ((EditText) a.findViewById(R.id.arg1_text)).setText("52.5");
            ((EditText) a.findViewById(R.id.arg2_text)).setText("13.4");
            ((EditText) a.findViewById(R.id.arg3_text)).setText("200");
            a.findViewById(R.id.button_ok).performClick();
        });
        // Only the radius is checked; it comes from the third text field.
        assertEquals(200, ((LocationContext) p.getContext(3)).getRadius());
        main.findViewById(R.id.button_add).performClick();
        choose(3); // location: the named places are offered
        choose(0); // Office
        // The second profile takes the named place "Office" from the first profile, with its name,
        // into slot 3.
        Profile q = data.getProfile(data.getProfileIds().get(1));
        assertEquals("Office", q.getContext(3).getName());
    }

    @Test
    public void contextLongPressMenu() throws Exception
    {
        BackupFileStore data = store();
        Profile p = seed(data);
        Main main = start();
        row(main, 0).findViewById(R.id.context_layout_one).performLongClick();
        choose(0); // Add
        choose(4); // State
        pick(main, StateEdit.class, a -> {
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Wifi Connected
            a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        });
        // Back closes the state editor and keeps the state picked in its list, which lands in slot
        // 4.
        assertTrue(p.hasContext(4));
        // Rows follow slot order, so with time in slot 1 and the state in slot 4, layout one is
        // still the time context and layout two the state.
        row(main, 0).findViewById(R.id.context_layout_one).performLongClick();
        choose(2); // Name
        name("Breakfast");
        assertEquals("Breakfast", p.getContext(1).getName());
        row(main, 0).findViewById(R.id.context_layout_two).performLongClick();
        choose(1); // Delete
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(p.hasContext(4));
        row(main, 0).findViewById(R.id.context_layout_one).performLongClick();
        choose(3); // Clone
        // Clone on a context copies the whole profile, so the count doubles to two.
        assertEquals(2, data.getProfileCount());
    }

    @Test
    public void taskSlots() throws Exception
    {
        BackupFileStore data = store();
        Profile p = seed(data);
        Task other = BackupFileStore.createTask();
        other.setName("Other");
        data.addTask(other, 0);
        Main main = start();
        row(main, 0).findViewById(R.id.task_layout_one).performClick();
        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MacroEdit.class.getName(), edit.getComponent().getClassName());
        // Slot 0 holds seed's enter task, and its ID reaches MacroEdit as "tid".
        assertEquals(p.getTaskId(0), edit.getIntExtra("tid", 0));
        pick(main, MacroEdit.class, a -> a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        row(main, 0).findViewById(R.id.task_layout_one).performLongClick();
        choose(7); // MoveToExit
        // Moving the only task to exit empties slot 0, and -1 marks an empty slot.
        assertEquals(-1, p.getTaskId(0));
        row(main, 0).findViewById(R.id.task_layout_two).performLongClick();
        choose(0); // AddEnter
        // idle(300) lets the task chooser come up before it is answered by task ID.
        idle(300);
        choose(other.getId());
        assertEquals(other.getId(), p.getTaskId(0));
        row(main, 0).findViewById(R.id.task_layout_one).performLongClick();
        choose(5); // Reselect
        idle(300);
        // Reselect replaces the enter task in place; findTaskId looks the task up by its name.
        choose(data.findTaskId("Lights"));
        assertEquals(data.findTaskId("Lights"), p.getTaskId(0));
        row(main, 0).findViewById(R.id.task_layout_two).performLongClick();
        choose(4); // Unlink
        // Slot 1, the exit slot, has held "Lights" since the move. Unlink empties it and leaves
        // slot 0 as it was.
        assertEquals(-1, p.getTaskId(1));
    }

    @Test
    public void nameLineAndSwitch() throws Exception
    {
        BackupFileStore data = store();
        Profile p = seed(data);
        Main main = start();
        row(main, 0).findViewById(R.id.profile_name).performClick();
        // A tap on the name toggles collapsing; a collapsed row hides its context views, and a
        // second tap brings them back.
        assertTrue(p.isCollapsed());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.context_layout_one).getVisibility());
        row(main, 0).findViewById(R.id.profile_name).performClick();
        assertFalse(p.isCollapsed());
        ((android.widget.CompoundButton) row(main, 0).findViewById(R.id.button_enabled)).toggle();
        // Toggling the switch changes the profile's enabled flag at once, with no dialog to
        // answer.
        assertFalse(p.isEnabled());
    }

    /** Starts the selection at that row (a long press on its name) unless one is on. */
    static void select(Main main, int position) throws Exception
    {
        // Skipped while an action mode is on, so the current selection carries over;
        // actionModeItems relies on this between actions that keep the bar open.
        if (actionMode(main) == null)
            row(main, position).findViewById(R.id.profile_name).performLongClick();
    }

    @Test
    public void actionModeItems() throws Exception
    {
        BackupFileStore data = store();
        Profile p = seed(data);
        Main main = start();
        select(main, 0);
        action(main, 7); // off
        // Availability, toggled by off and on, is a different flag from enabled, which the next
        // two actions change.
        assertFalse(p.isAvailable());
        action(main, 6); // on
        assertTrue(p.isAvailable());
        action(main, 5); // disable
        assertFalse(p.isEnabled());
        action(main, 4); // enable
        assertTrue(p.isEnabled());
        action(main, 8); // rename
        name("Evening");
        assertEquals("Evening", p.getName());
        // From here each action is preceded by select, which starts a selection again if the
        // previous action ended it.
        select(main, 0);
        action(main, 9); // properties
        pick(main, ProfileProperties.class, a -> {
            ((EditText) a.findViewById(R.id.arg1_text)).setText("9");
            a.findViewById(R.id.button_ok).performClick();
        });
        // The priority is parsed from the first text field of ProfileProperties.
        assertEquals(9, p.getPriority());
        select(main, 0);
        action(main, 3); // export
        choose(4); // XML to clipboard
        android.content.ClipboardManager clip = (android.content.ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The exported XML must carry the name given by the rename above.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("Evening"));
        select(main, 0);
        action(main, 1); // clone under a name
        name("Night");
        assertNotNull(data.getProfileByName("Night"));
        // Move to top works on the user sort order, so that order is switched on first from the
        // tab's long-press menu.
        entityTab(main, ListItem.EntityType.Profile).performLongClick();
        choose(1); // sort
        choose(Profile.SortOrder.User.ordinal());
        assertEquals(Profile.SortOrder.User, data.getProject(0).getProfileSort());
        select(main, 1);
        action(main, 11); // move to top
        // Night, at row 1 before the move, is now first in user order.
        assertEquals("Night", data.getProfiles(0, Profile.SortOrder.User).get(0).getName());
        action(main, 2); // delete
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, data.getProfileCount());
    }

    @Test
    public void moveModesAndDropOnProject() throws Exception
    {
        BackupFileStore data = store();
        data.addProject(new Project("Extra"));
        Profile p = seed(data);
        // Two more profiles give three rows in project 0, so move mode can take row 0 to row 2.
        for (String name : new String[]{"Noon", "Night"}) {
            Profile q = data.newProfile(RuntimeEnvironment.getApplication());
            q.setName(name);
            q.addContext(new TimeContext());
            data.addProfileToProject(q.getId(), 0);
        }
        Main main = start();
        entityTab(main, ListItem.EntityType.Profile).performLongClick();
        choose(1); // sort
        choose(Profile.SortOrder.User.ordinal());
        select(main, 0);
        action(main, 10); // move mode: the next tapped row takes the selection
        row(main, 2).findViewById(R.id.profile_name).performClick();
        // The first profile moved from position 0 to position 2 in user order.
        assertEquals(p.getId(), data.getProfiles(0, Profile.SortOrder.User).get(2).getId());
        actionMode(main).finish(); // the bar's done button
        select(main, 2);
        action(main, 12); // drag the selection
        View name = row(main, 2).findViewById(R.id.profile_name);
        long now = android.os.SystemClock.uptimeMillis();
        // A touch down followed by a 10-pixel move on the selected name drives the drag that the
        // drop below ends.
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, 15, 0));
        View tab = MainProjectsTest.tabs(main).getTabView(1);
        // Dropping 5 pixels inside the second project tab moves the dragged profile into project
        // 1, "Extra".
        drop(main.findViewById(R.id.project_tab_host), tab.getLeft() + 5, 5);
        assertEquals(1, data.getProjectIndexOfProfile(p.getId()));
        // Project 0 is left with the two other profiles.
        assertEquals(2, main.getListForType(ListItem.EntityType.Profile).getAdapter().getCount());
        select(main, 0);
        // A second row is checked on the ListView itself, so the copy covers two profiles: 2 + 2 =
        // 4 rows.
        main.getListForType(ListItem.EntityType.Profile).setItemChecked(1, true);
        action(main, 1); // copy both
        assertEquals(4, main.getListForType(ListItem.EntityType.Profile).getAdapter().getCount());
    }

    @Test
    public void newTaskInSlotAndName() throws Exception
    {
        BackupFileStore data = store();
        Profile p = seed(data);
        Main main = start();
        row(main, 0).findViewById(R.id.task_layout_one).performLongClick();
        choose(1); // AddExit
        idle(300);
        choose(934524); // new task
        name(""); // no name
        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The new task is not stored yet, so MacroEdit gets tid -1. After back, the task sits in
        // the exit slot without a name.
        assertEquals(-1, edit.getIntExtra("tid", 0));
        pick(main, MacroEdit.class, a -> a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        Task exit = data.getTask(p.getTaskId(Profile.EXIT));
        assertFalse(exit.hasName());
        // The new exit task shows in task_layout_two, and the Name item of its menu names it.
        row(main, 0).findViewById(R.id.task_layout_two).performLongClick();
        choose(3); // Name
        name("Dusk");
        assertEquals("Dusk", exit.getName());
    }
}
