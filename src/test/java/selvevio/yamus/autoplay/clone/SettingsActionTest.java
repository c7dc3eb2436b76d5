/*
 * Drives the Action tab of Settings through SettingsRobot and checks what the quick settings tile,
 * the dynamic app shortcuts and the stored preferences show after Back saves. The first test
 * follows a task chosen in the tile and shortcut pickers into the tile label, the published
 * shortcut and a rename done in Main. The second turns shortcuts off and checks the saved queue,
 * focus and encryption values and how they read back on reopening.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selvevio.yamus.autoplay.clone.SettingsRobot.*;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.service.quicksettings.TileService;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The Action tab: tiles, app shortcuts, the task queue and the encryption rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActionTest {

    @Test
    public void tileAndShortcutTasksFromTheirPicker() throws Exception {
        SettingsRobot r = new SettingsRobot();
        // Tile First is created and starts listening before any task is set, so its label and
        // click show the state with no task assigned.
        ServiceController<QstTileService.First> tile = Robolectric.buildService(QstTileService.First.class).create();
        tile.get().onStartListening();
        assertEquals("Tile 1", tile.get().getQsTile().getLabel().toString());
        // Clicking a tile that has no task only shows a toast naming the tile's own label.
        tile.get().onClick();
        assertEquals(r.main.getString(R.string.f_qst_no_task, "Tile 1"), ShadowToast.getTextOfLatestToast());

        // A long press on a tile sends this action; the manifest must route it to Settings, which
        // then opens on tab 2.
        Intent longPress = new Intent(TileService.ACTION_QS_TILE_PREFERENCES).setPackage(r.main.getPackageName());
        assertEquals(Settings.class.getName(), r.main.getPackageManager().resolveActivity(longPress, 0).activityInfo.name);
        Settings s = r.launch(longPress);
        assertEquals(2, tab(s));
        // An empty tile task field shows the tile's default label as its hint.
        assertEquals("Tile 1", ((EditText) s.findViewById(R.id.qst_task_one_edit)).getHint().toString());
        pickTask(s.findViewById(R.id.qst_task_one_choose), "Beep");
        pickTask(s.findViewById(R.id.appshortcut_one_choose), "Beep");
        ((EditText) s.findViewById(R.id.appshortcut_two_edit)).setText("Gone");
        assertTrue(r.back(s));
        assertEquals(r.main.getString(R.string.f_no_task_named, "Gone"), ShadowToast.getTextOfLatestToast());

        assertEquals("Beep", tile.get().getQsTile().getLabel().toString());
        tile.get().onClick();
        assertTaskRun();
        // Only the shortcut with a real task is published, so exactly one dynamic shortcut
        // remains, labelled with that task.
        List<ShortcutInfo> shortcuts = r.main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Beep", shortcuts.get(0).getShortLabel().toString());
        // The shortcut's own intent, given to RunTask, must start ExecuteService.
        Robolectric.buildActivity(AppShortcuts.RunTask.class, shortcuts.get(0).getIntent()).setup();
        assertTaskRun();

        MainHarness.entityTab(r.main, ListItem.EntityType.Task).performClick();
        MainHarness.idle(50);
        // Checks the only task row, Beep, so the rename below applies to it; the tile and shortcut
        // names stored at index 0 must follow the new name.
        r.main.getListForType(ListItem.EntityType.Task).setItemChecked(0, true);
        MainHarness.action(r.main, 8); // rename
        MainHarness.name("Bell");
        assertEquals("Bell", Settings.getQstTask(r.main, 0));
        assertEquals("Bell", Settings.getAppShortcut(r.main, 0));
        // Pairs with the onStartListening call above.
        tile.get().onStopListening();
    }

    @Test
    public void shortcutsOffQueueFocusAndEncryption() {
        SettingsRobot r = new SettingsRobot();
        Settings s = r.open();
        // Unchecking app shortcuts hides their rows at once, and a name typed there afterwards is
        // not published.
        s.findViewById(R.id.appshortcut_checkbox).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.appshortcut_content).getVisibility());
        ((EditText) s.findViewById(R.id.appshortcut_one_edit)).setText("Beep");
        ((SeekBar) s.findViewById(R.id.max_tasks_seeker)).setProgress(25);
        ((EditText) s.findViewById(R.id.focus_time_edit)).setText("0");
        assertEquals(View.GONE, s.findViewById(R.id.encryption_algorithm_layout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.encryption_iterations_layout).getVisibility());
        assertTrue(r.back(s));

        // With shortcuts off, no dynamic shortcut is published even though a task named Beep
        // exists.
        assertEquals(0, r.main.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        assertEquals(25, prefs().getInt("mqt", 0));
        // The encryption rows are hidden, yet saving still stores these iteration and cipher
        // values.
        assertEquals(1001, prefs().getInt("kit", 0));
        assertEquals("PBEWithMD5And128BitAES-CBC-OpenSSL", prefs().getString("kcph", null));
        // Reopening shows the saved seek bar and focus values and keeps the shortcut rows hidden.
        Settings again = r.open();
        assertEquals(25, ((SeekBar) again.findViewById(R.id.max_tasks_seeker)).getProgress());
        assertEquals("0", ((EditText) again.findViewById(R.id.focus_time_edit)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.appshortcut_content).getVisibility());
    }
}
