package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The scene list: new scene, a row opening the scene editor, the action mode. */
@RunWith(RobolectricTestRunner.class)
public class MainScenesTest
{
    private static Scene scene(BackupFileStore data, String name)
    {
        Scene s = new Scene();
        s.setName(name);
        data.addScene(s, 0);
        return s;
    }

    private static ListView list(Main main) throws Exception
    {
        MainHarness.entityTab(main, ListItem.EntityType.Scene).performClick();
        MainHarness.idle(50);
        return main.getListForType(ListItem.EntityType.Scene);
    }

    @Test
    public void newSceneAndRowClick() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        Main main = MainHarness.start();
        ListView list = list(main);
        main.findViewById(R.id.button_add).performClick();
        MainHarness.name("Panel");
        MainHarness.pick(main, SceneEdit.class, a -> a.onBackPressed());
        assertTrue(data.getProject(0).containsScene("Panel"));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SceneEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("Panel", edit.getStringExtra("name"));
    }

    @Test
    public void actionModeItems() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        Scene a = scene(data, "Alpha");
        scene(data, "Beta");
        Main main = MainHarness.start();
        ListView list = list(main);
        MainHarness.entityTab(main, ListItem.EntityType.Scene).performLongClick();
        MainHarness.choose(1); // sort
        MainHarness.choose(Scene.SortOrder.User.ordinal());
        list.setItemChecked(0, true);
        MainHarness.action(main, 8); // rename
        MainHarness.name("First");
        assertEquals("First", a.getName());
        assertTrue(data.hasScene("First"));
        list.setItemChecked(0, true);
        MainHarness.action(main, 1); // copy under a name
        MainHarness.name("Gamma");
        assertTrue(data.hasScene("Gamma"));
        list.setItemChecked(1, true);
        MainHarness.action(main, 10); // move to top
        assertEquals("Beta", data.getScenes(0, Scene.SortOrder.User).get(0).getName());
        list.setItemChecked(0, true);
        MainHarness.action(main, 5); // disable
        assertFalse(data.getScene("Beta").isEnabled());
        MainHarness.action(main, 3); // export
        MainHarness.choose(4); // XML to clipboard
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("Beta"));
        list.setItemChecked(0, true);
        MainHarness.action(main, 2); // delete
        MainHarness.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data.hasScene("Beta"));
    }

    @Test
    public void applyAndElementPicker() throws Exception
    {
        BackupFileStore data = MainHarness.store();
        Scene menu = scene(data, Layouts.standardMenuSceneName());
        Scene panel = scene(data, "Panel");
        Task t = BackupFileStore.createTask();
        data.addTask(t, 0);
        SceneElement go = new SceneElement(SceneElement.ElementType.BUTTON, "Go");
        go.setTaskId(0, t.getId());
        panel.addElement(go);
        Main main = MainHarness.start();
        ListView list = list(main);
        int menuRow = list.getAdapter().getItem(0) == menu ? 0 : 1;
        list.setItemChecked(menuRow, true);
        MainHarness.action(main, 7); // apply the built-in scene: it lacks its menu element
        assertNotNull(ShadowToast.getTextOfLatestToast());
        list.setItemChecked(menuRow, false);
        list.setItemChecked(1 - menuRow, true);
        MainHarness.action(main, 12); // edit an element
        MainHarness.choose(0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Panel", edit.getStringExtra("name"));
        assertEquals("Go", edit.getStringExtra("el"));
    }
}
