/*
 * Robolectric tests for the scene list's action mode in Main, and for dropping scene rows on a
 * project tab. Each test adds scenes to project 0 before Main starts, opens the Scene page, checks
 * rows, and fires an action mode item by its position. The results are then read back from the
 * store, the clipboard, toasts or the intent Main started. The built-in menu scene, named by
 * Layouts.standardMenuSceneName(), is refused by both the apply action and the drop on another
 * project.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainHarness.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The scene list's action mode (new scenes and rows opening the editor: SceneEditTest). */
@RunWith(RobolectricTestRunner.class)
public class MainScenesTest
{
    /**
     * Every scene goes into project 0. Its list position depends on the sort order, which the
     * tests set to User where they rely on row numbers.
     */
    private static Scene scene(BackupFileStore data, String name)
    {
        Scene s = new Scene();
        s.setName(name);
        data.addScene(s, 0);
        return s;
    }

    /**
     * The Scene tab must be clicked and the looper idled before the list is read, so that the page
     * for that type is shown.
     */
    private static ListView list(Main main) throws Exception
    {
        entityTab(main, ListItem.EntityType.Scene).performClick();
        idle(50);
        return main.getListForType(ListItem.EntityType.Scene);
    }

    @Test
    public void actionModeItems() throws Exception
    {
        BackupFileStore data = store();
        Scene a = scene(data, "Alpha");
        scene(data, "Beta");
        Main main = start();
        ListView list = list(main);
        entityTab(main, ListItem.EntityType.Scene).performLongClick();
        // The long press on the Scene tab opens its menu. Entry 1 opens the sort choices, and the
        // second choose picks User order by the enum's ordinal. After that, row 0 is "Alpha" and
        // row 1 is "Beta", in the order they were added.
        choose(1); // sort
        choose(Scene.SortOrder.User.ordinal());
        list.setItemChecked(0, true);
        action(main, 8); // rename
        name("First");
        assertEquals("First", a.getName());
        assertTrue(data.hasScene("First"));
        list.setItemChecked(0, true);
        // This copies the checked row, "First", under the new name "Gamma". After that, row 1 is
        // "Beta", which the next step moves to the top.
        action(main, 1); // copy under a name
        name("Gamma");
        assertTrue(data.hasScene("Gamma"));
        list.setItemChecked(1, true);
        action(main, 10); // move to top
        assertEquals("Beta", data.getScenes(0, Scene.SortOrder.User).get(0).getName());
        list.setItemChecked(0, true);
        action(main, 5); // disable
        assertFalse(data.getScene("Beta").isEnabled());
        // Export runs with "Beta" still checked from the disable step. Entry 4 of the format popup
        // puts the XML on the clipboard, which is checked for the scene's name.
        action(main, 3); // export
        choose(4); // XML to clipboard
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("Beta"));
        list.setItemChecked(0, true);
        action(main, 2); // delete
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data.hasScene("Beta"));
    }

    @Test
    public void applyAndElementPicker() throws Exception
    {
        BackupFileStore data = store();
        Scene menu = scene(data, Layouts.standardMenuSceneName());
        Scene panel = scene(data, "Panel");
        Task t = BackupFileStore.createTask();
        data.addTask(t, 0);
        SceneElement go = new SceneElement(SceneElement.ElementType.BUTTON, "Go");
        go.setTaskId(0, t.getId());
        panel.addElement(go);
        Main main = start();
        ListView list = list(main);
        // The row order is not set in this test, so the menu scene's row is found by comparing
        // identity with the adapter's first item. The other row is 1 - menuRow.
        int menuRow = list.getAdapter().getItem(0) == menu ? 0 : 1;
        list.setItemChecked(menuRow, true);
        action(main, 7); // apply the built-in scene: it lacks its menu element
        assertNotNull(ShadowToast.getTextOfLatestToast());
        list.setItemChecked(menuRow, false);
        list.setItemChecked(1 - menuRow, true);
        // Edit-element opens a popup of the panel's elements, and entry 0 is its only element,
        // "Go". The editor intent carries the scene name as "name" and the element name as "el".
        action(main, 12); // edit an element
        choose(0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Panel", edit.getStringExtra("name"));
        assertEquals("Go", edit.getStringExtra("el"));
    }

    @Test
    public void dropOnProject() throws Exception
    {
        BackupFileStore data = store();
        data.addProject(new Project("Other"));
        Scene menu = scene(data, Layouts.standardMenuSceneName());
        scene(data, "Panel");
        Main main = start();
        ListView list = list(main);
        int menuRow = list.getAdapter().getItem(0) == menu ? 0 : 1;
        View tab = MainProjectsTest.tabs(main).getTabView(1);
        // The menu scene is dragged first. Because its drop is refused it stays in the list, so 1
        // - menuRow still points at "Panel" for the second pass. Each drop lands 5 pixels inside
        // the left edge of tab 1, in the tab host's coordinates.
        for (int row : new int[]{menuRow, 1 - menuRow}) {
            list.setItemChecked(row, true);
            drag(list, row);
            drop(main.findViewById(R.id.project_tab_host), tab.getLeft() + 5, 5);
        }
        assertEquals(main.getString(R.string.f_cant_refile_builtin_scenes), ShadowToast.getTextOfLatestToast());
        assertTrue(data.getProject(0).containsScene(menu.getName()));
        assertTrue(data.getProject(1).containsScene("Panel"));
    }
}
