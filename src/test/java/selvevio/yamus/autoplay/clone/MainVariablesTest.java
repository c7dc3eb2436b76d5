/*
 * Robolectric tests that drive Main's variable tab through the statically imported MainHarness
 * helpers, which open Main, click the UI and answer its dialogs. seed stores a task that mentions
 * %Level and sets two global variables; list opens the variable tab and returns its ListView; row
 * looks a variable up by name in adapter order. Each test prepares its data before start() and
 * then checks both VarNameUtil's stored values and what the list shows.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static selvevio.yamus.autoplay.clone.MainHarness.*;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The variable list: new variable, editing a value, the action mode, the filter bar. */
@RunWith(RobolectricTestRunner.class)
public class MainVariablesTest
{
    /** %Level (value 3) is used by a task's Flash action; %Other (value x) by nothing. */
    private static void seed(Application app)
    {
        // The task goes into the store returned by store(), and seeding happens before start(), so
        // Main opens with this task and these variables already present.
        BackupFileStore data = store();
        ActionSpecs.initLabels(app);
        Task t = BackupFileStore.createTask();
        t.setName("Show");
        Action flash = new Action(548);
        // Argument 0 holds the text "%Level", which is what marks %Level as referenced;
        // filterBarAndClearAll relies on this when the referenced filter hides %Level but keeps
        // %Other.
        flash.setArg(0, "Level %Level");
        t.addAction(flash);
        data.addTask(t, 0);
        VarNameUtil.setValue(app, "%Level", "3", "test");
        VarNameUtil.setValue(app, "%Other", "x", "test");
    }

    /**
     * Clicking the tab selects the variable list, and idle(50) runs the posted UI work before the
     * list is fetched.
     */
    private static ListView list(Main main) throws Exception
    {
        entityTab(main, ListItem.EntityType.Variable).performClick();
        idle(50);
        return main.getListForType(ListItem.EntityType.Variable);
    }

    /**
     * Linear scan of the adapter that returns the position of the named variable, or -1 when it is
     * not shown; tests use -1 to prove a row was filtered out or deleted. Every item is cast to
     * Variable, so this only suits the variable list.
     */
    private static int row(ListView list, String name)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Variable) list.getAdapter().getItem(i)).getName().equals(name))
                return i;
        return -1;
    }

    @Test
    public void newVariableAndValue() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        store();
        Main main = start();
        ListView list = list(main);
        main.findViewById(R.id.button_add).performClick();
        name("%count"); // a local name: refused, the dialog comes back
        // The refused name is never stored, so its value reads back as null rather than empty.
        assertNull(VarNameUtil.getValue(app, "%count"));
        name("%Count");
        // A newly created global starts with the empty string as its value, not null.
        assertEquals("", VarNameUtil.getValue(app, "%Count"));
        int pos = row(list, "%Count");
        assertTrue(pos >= 0);
        // Clicking the row, with a view taken from the adapter, opens the value dialog, and name()
        // answers it the same way it answered the name dialog.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        name("5");
        assertEquals("5", VarNameUtil.getValue(app, "%Count"));
    }

    @Test
    public void actionModeItems() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        seed(app);
        Main main = start();
        ListView list = list(main);
        // Checking a row starts the action mode whose items action() triggers by id; after the
        // rename, the value x stays with the new name and the old name leaves the list.
        list.setItemChecked(row(list, "%Other"), true);
        action(main, 8); // rename
        name("%Renamed");
        assertEquals("x", VarNameUtil.getValue(app, "%Renamed"));
        assertEquals(-1, row(list, "%Other"));
        list.setItemChecked(row(list, "%Level"), true);
        action(main, 3); // copy the name
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied name is the text of the clip's first item.
        assertEquals("%Level", clip.getPrimaryClip().getItemAt(0).getText().toString());
        action(main, 9); // clear
        // Clearing asks for confirmation; the positive answer removes the variable from the
        // globals and from the list, and also ends the action mode.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(VarNameUtil.getGlobalVariables(app).containsKey("%Level"));
        assertEquals(-1, row(list, "%Level"));
        assertNull("the selection ended", actionMode(main));
    }

    @Test
    public void filterBarAndClearAll() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        seed(app);
        // %Arr1 and %Blank are added so that the indexed filter and the empty filter each have a
        // row to hide.
        VarNameUtil.setValue(app, "%Arr1", "a", "test");
        VarNameUtil.setValue(app, "%Blank", "", "test");
        Main main = start();
        ListView list = list(main);
        View tools = main.findViewById(R.id.entity_tools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        entityTab(main, ListItem.EntityType.Variable).performLongClick();
        // A long click on the tab opens its menu, where entry 3 toggles the filter bar, so the
        // same two steps first hide it and then show it again.
        choose(3); // filter off
        assertEquals(View.GONE, tools.getVisibility());
        entityTab(main, ListItem.EntityType.Variable).performLongClick();
        choose(3); // filter on
        assertEquals(View.VISIBLE, tools.getVisibility());
        ((EditText) main.findViewById(R.id.tool_filter_text)).setText("lev");
        // "lev" leaves exactly one row even though the name is spelled %Level, so the name match
        // ignores case.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.tool_filter_text)).setText("");
        assertTrue(row(list, "%Arr1") >= 0 && row(list, "%Blank") >= 0);
        // The three tool buttons act as filters that stack: after all three presses only %Other is
        // left, since it is not indexed, not empty and not referenced.
        main.findViewById(R.id.tool_button_one).performClick(); // indexed off: %Arr1 goes
        assertEquals(-1, row(list, "%Arr1"));
        main.findViewById(R.id.tool_button_two).performClick(); // empty off: %Blank goes
        assertEquals(-1, row(list, "%Blank"));
        main.findViewById(R.id.tool_button_three).performClick(); // referenced off
        assertEquals(-1, row(list, "%Level"));
        assertTrue(row(list, "%Other") >= 0);
        entityTab(main, ListItem.EntityType.Variable).performLongClick();
        // Entry 0 of the same tab menu removes every global, which empties both VarNameUtil's map
        // and the list.
        choose(0); // clear all
        assertTrue(VarNameUtil.getGlobalVariables(app).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }
}
