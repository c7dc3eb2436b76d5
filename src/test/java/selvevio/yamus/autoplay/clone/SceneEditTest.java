/*
 * Robolectric tests that drive the scene editor as a user would, through the SceneRobot helpers:
 * starting Main or a stored scene, clicking, choosing popup items by id and sending touches. Each
 * activity started for a result is opened with follow, and once it finishes, answer hands its
 * result back, so that order must hold. The tests check the live Scene, read through reflection,
 * and the scene that BackupFileStore holds after the editor closes.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.SceneElement.ElementType.*;
import static selvevio.yamus.autoplay.clone.AeSteps.pickAction;
import static selvevio.yamus.autoplay.clone.SceneRobot.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.gms.maps.MapsInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scene editor's jobs, reached as Main reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditTest {
    /**
     * Item ids in the touch-mode popup, which choose matches against the adapter's item ids;
     * touchModesArrowsAndUndo passes 1 bare for the mode its comment calls EDIT.
     */
    static final int NORMAL = 0, MOVE = 2, RESIZE = 3;
    /**
     * Item ids of the element menu that a long press opens; elementMenu passes them to choose.
     */
    static final int DELETE = 0, ADD = 1, EDIT = 2, COPY = 3, FOREGROUND = 4, BACKGROUND = 5, DEPTH = 6, FOCUS = 7,
            SHOW = 8, HIDE = 9, PIN = 10;

    /** The add button, then the type: the element editor it opens. */
    static SceneEditElement add(SceneEdit edit, SceneElement.ElementType type) throws Exception {
        edit.findViewById(R.id.button_add_element).performClick();
        // The add popup's item id for a type is the type's ordinal.
        choose(type.ordinal());
        return follow(SceneEditElement.class);
    }

    /**
     * The back press must finish the element editor before answer runs, since answer asserts
     * isFinishing; only then does the caller receive the result.
     */
    static void save(Activity caller, SceneEditElement see) throws Exception {
        see.onBackPressed();
        answer(caller, see);
    }

    /**
     * Opens the touch-mode popup and picks the mode by its item id.
     */
    static void touchMode(SceneEdit edit, int mode) throws Exception {
        edit.findViewById(R.id.button_touch_mode).performClick();
        choose(mode);
    }

    @Test
    public void newSceneFromMainIsBuiltSavedReopenedAndChanged() throws Exception {
        Main main = startMain();
        SceneEdit edit = newScene(main, "Panel");
        assertFalse("a new scene opens in the preview", (Boolean) get(edit, "zoomed"));
        // This click toggles zoom before any element is added.
        click(edit, R.id.button_zoom);
        save(edit, add(edit, BUTTON));
        save(edit, add(edit, TEXT));
        save(edit, add(edit, SPINNER));
        Scene scene = scene(edit);
        assertEquals(3, scene.getElementCount());
        touchMode(edit, MOVE);
        // In MOVE mode, element 2 is dragged 100 down and element 1 is dragged 100 up from their
        // centres, passing through the halfway point.
        drag(edit, 2, 0, 100);
        drag(edit, 1, 0, -100);
        touchMode(edit, RESIZE);
        Rect[] before = new Rect[3];
        for (int i = 0; i < 3; i++) {
            // The bounds are captured after the moves and before the resize; later taps and the
            // final width check use them.
            Rect b = before[i] = scene.getElement(i).getBounds();
            // In RESIZE mode, the press lands 5 inside the bottom-right corner and moves out to 10
            // and then 25 past it, so the corner is pulled outward.
            touch(container(edit), 0, b.right - 5, b.bottom - 5, b.right + 10, b.bottom + 10, b.right + 25, b.bottom + 20);
        }
        touchMode(edit, NORMAL);
        // a tap on the button opens it: a label and a click task
        Rect b = scene.getElement(0).getBounds();
        // A tap with no hold in NORMAL mode opens the element under it.
        touch(container(edit), 0, b.centerX(), b.centerY());
        SceneEditElement see = follow(SceneEditElement.class);
        // For the button, argument edit 1 holds the label, which is read back later as string arg
        // 1.
        edits(see)[1].setText("Go");
        tab(see, 2);
        // Tab 2 shows the click task editor, which is found by its field name.
        MacroEditView task = get(see, "taskEditView");
        ((EditText) task.findViewById(R.id.name)).setText("Pressed");
        task.findViewById(R.id.button_add_action).performClick();
        ActionEdit ae = follow(ActionEdit.class);
        // Action code 61 is checked again on the stored task.
        pickAction(61);
        // Home finishes ActionEdit; its result goes to the element editor, and then the element
        // editor's result goes to the scene editor.
        shadowOf(ae).clickMenuItem(android.R.id.home);
        answer(see, ae);
        save(edit, see);
        for (int i = 1; i < 3; i++) {
            // The pre-resize centres still fall inside the elements, because the resize only moved
            // each bottom-right corner outward.
            touch(container(edit), 0, before[i].centerX(), before[i].centerY());
            see = follow(SceneEditElement.class);
            // Argument edit 0 is the element name, as the stored descriptions show.
            edits(see)[0].setText(i == 1 ? "Title" : "Choices");
            save(edit, see);
        }
        // The scene is only checked after the scene editor's result reaches Main.
        edit.onBackPressed();
        answer(main, edit);

        BackupFileStore data = BackupFileStore.get(main);
        Scene stored = data.getScene("Panel");
        assertTrue(data.getProject(0).containsScene("Panel"));
        assertEquals("[Button1::dvd::BUTTON, Title::dvd::TEXT, Choices::dvd::SPINNER]", stored.getElementDescriptions().toString());
        SceneElement button = stored.getElement("Button1");
        assertEquals("Go", button.getStringArg(1).getValue());
        // Slot 0 of the button holds the id of the task named Pressed.
        assertEquals(data.getTaskByName("Pressed").getId(), button.getTaskId(0));
        assertEquals(61, data.getTaskByName("Pressed").getAction(0).getCode());
        Rect port = new Rect(stored.getElement("Choices").getGeometry());
        // Choices was dragged down and grown, so its top lies below the button's bottom and it is
        // wider than before.
        assertTrue("moved down and resized " + port + " from " + before[2], port.top > before[0].bottom && port.width() > before[2].width());

        // reopened from the scene list with everything in place, changed again
        main.currentListView().performItemClick(null, 0, 0);
        edit = follow(SceneEdit.class);
        scene = scene(edit);
        // The geometry survives storing and reopening.
        assertEquals(port, scene.getElement(2).getGeometry());
        // Element 1 is Title; DELETE asks for confirmation, and the positive button gives it.
        elementMenu(edit, 1, DELETE);
        button(DialogInterface.BUTTON_POSITIVE);
        edit.onBackPressed();
        answer(main, edit);
        assertEquals("[Button1::dvd::BUTTON, Choices::dvd::SPINNER]", data.getScene("Panel").getElementDescriptions().toString());
    }

    @Test
    public void zoomAndSceneResize() throws Exception {
        SceneEdit edit = smallScene(BUTTON);
        Scene scene = scene(edit);
        assertEquals(2.0, scene.getScale(), 0.001);
        // At scale 2 the stored 20,40 with size 100x40 is doubled: left 40, top 80, right
        // (20+100)*2=240, bottom (40+40)*2=160.
        assertEquals(new Rect(40, 80, 240, 160), scene.getElement(0).getBounds());
        click(edit, R.id.button_zoom);
        assertEquals(1.0, scene.getScale(), 0.001);
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.button_add_element).getVisibility());
        // in the preview a drag at the right edge widens the scene, the arrows add or take a grid cell
        View container = container(edit);
        // The press at x 155 lies near the right edge of the 160-wide scene at scale 1; the drag
        // to 200 leaves a width of 180.
        touch(container, 0, 155, 120, 170, 120, 200, 120);
        assertEquals(180, scene.getUnscaledWidth());
        touchMode(edit, RESIZE);
        click(edit, R.id.arrow_down);
        // The height goes from 235 to 255, so one arrow step is 20 here; arrow_right_alt then
        // takes the width from 180 back to 160.
        assertEquals(255, scene.getUnscaledHeight());
        edit.findViewById(R.id.arrow_right_alt).performClick();
        assertEquals(160, scene.getUnscaledWidth());
        edit.onBackPressed();
        edit.onBackPressed();
        Scene stored = BackupFileStore.get(app()).getScene("S");
        assertEquals(160, stored.getWidth(Scene.Orientation.Port));
        assertEquals(255, stored.getHeight(Scene.Orientation.Port));
        // The result intent names the edited scene under the extra key sc.
        assertEquals("S", shadowOf(edit).getResultIntent().getStringExtra("sc"));
    }

    @Test
    public void addEveryCreatableType() throws Exception {
        SceneEdit edit = smallScene();
        assertNotNull("the add button shows its word", edit.findViewById(R.id.button_add_element).getForeground());
        int count = 0;
        // count follows the index of each new element, because every save appends.
        for (SceneElement.ElementType type : SceneElement.kinds()) {
            SceneEditElement see = add(edit, type);
            if (type == VIDEO || type == WEB)
                edits(see)[type == WEB ? 2 : 1].setText("/sdcard/a.mp4");
            if (type == PICKER)
                edits(see)[1].setText("-5"); // a negative minimum
            save(edit, see);
            assertEquals(type, scene(edit).getElement(count++).getType());
            assertEquals(View.VISIBLE, container(edit).getVisibility());
        }
        assertTrue("the map's services are set up", MapsInitializer.isInitialized());
        edit.onBackPressed();
        // Every element added in the loop reaches the stored scene.
        assertEquals(count, BackupFileStore.get(app()).getScene("S").getElementCount());
    }

    @Test
    public void copyPasteAndTheElementMenu() throws Exception {
        SceneEdit edit = smallScene(BUTTON, RECT, TEXT);
        Scene scene = scene(edit);
        elementMenu(edit, 0, COPY);
        edit.findViewById(R.id.button_add_element).performClick();
        // After COPY, this item id in the add popup opens an editor whose save adds Button2 at
        // index 3.
        choose(5834324);
        SceneEditElement see = follow(SceneEditElement.class);
        save(edit, see);
        assertEquals("Button2", scene.getElement(3).getName());
        elementMenu(edit, 3, HIDE);
        assertFalse(scene.getElement(3).isVisible());
        elementMenu(edit, 3, SHOW);
        assertTrue(scene.getElement(3).isVisible());
        elementMenu(edit, 2, FOCUS);
        assertTrue(scene.getElement(2).hasFocus());
        elementMenu(edit, 2, DEPTH);
        NumberPicker picker = inDialog(NumberPicker.class);
        picker.setValue(1);
        // NumberPicker.setValue does not notify the listener, so the change is sent by hand from 3
        // to 1; after OK, Text1 is first.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 3, 1);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Text1", scene.getElement(0).getName());
        // The order is now Text1, Button1, Rectangle1, Button2, so index 2 is Rectangle1; as
        // background it moves to index 0 and fills the 320x470 container.
        elementMenu(edit, 2, BACKGROUND);
        SceneElement background = scene.getElement(0);
        assertTrue(background.isBackground());
        assertEquals(new Rect(0, 0, 320, 470), background.getBounds());
        elementMenu(edit, 0, EDIT);
        assertEquals("Rectangle1", follow(SceneEditElement.class).getActionBar().getSubtitle());
        // ADD from the element menu still opens the type popup and leaves Rectangle1 at index 0.
        elementMenu(edit, 0, ADD);
        choose(OVAL.ordinal());
        save(edit, follow(SceneEditElement.class));
        assertEquals(5, scene.getElementCount());
        elementMenu(edit, 0, FOREGROUND);
        assertFalse(background.isBackground());
        assertEquals(new Rect(40, 59, 120, 177), background.getGeometry());
        elementMenu(edit, 1, PIN);
        assertTrue(scene.getElement(1).isPinned());
    }

    @Test
    public void touchModesArrowsAndUndo() throws Exception {
        SceneEdit edit = smallScene(RECT);
        Scene scene = scene(edit);
        SceneElement e = scene.getElement(0);
        // NORMAL: a drag from inside the edge zones moves the element, snapped to the grid (20 at zoom 2 = 40)
        e.setHeight(Scene.Orientation.Port, 100);
        click(edit, R.id.button_zoom);
        // Two zoom clicks go back to scale 2, which the grid check below relies on.
        click(edit, R.id.button_zoom);
        drag(edit, 0, 50, 10);
        Rect moved = e.getGeometry();
        assertEquals(0, (moved.left * 2 - ((MyRelativeLayout) container(edit)).getGridXOffset()) % 40);
        touchMode(edit, MOVE);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.arrow_left).getVisibility());
        // The element picker chooses element 0 as the target of the arrows.
        edit.findViewById(R.id.button_element_picker_alt).performClick();
        choose(0);
        edit.findViewById(R.id.arrow_left).performClick();
        assertEquals(moved.left - 20, e.getGeometry().left);
        touchMode(edit, RESIZE);
        edit.findViewById(R.id.arrow_right).performClick();
        assertEquals(moved.width() + 20, scene.getElement(0).getGeometry().width());
        for (int i = 0; i < 12; i++)
            edit.findViewById(i % 2 == 0 ? R.id.arrow_down : R.id.arrow_up_alt).performClick();
        for (int i = 0; i < 11; i++)
            edit.findViewById(R.id.button_undo).performClick();
        // fifteen changes, ten kept: undo goes back to the state after the fifth (arrow_down, arrow_up_alt)
        assertEquals(new Rect(moved.left - 20, moved.top, moved.right, moved.bottom), scene(edit).getElement(0).getGeometry());
        // The undo button hides once the kept history is used up.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.button_undo).getVisibility());
        // EDIT: a long press opens no element menu, a tap opens the element
        touchMode(edit, 1);
        Rect b = e.getBounds();
        // A hold of 1100 counts as a long press, yet in this mode no element menu shows.
        touch(container(edit), 1100, b.centerX(), b.centerY());
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        touch(container(edit), 0, b.centerX(), b.centerY());
        assertEquals("Rectangle1", follow(SceneEditElement.class).getActionBar().getSubtitle());
    }

    @Test
    public void gridClearPropertiesExitAndHelp() throws Exception {
        SceneEdit edit = smallScene(BUTTON, TEXT);
        // Menu item ids as the assertions show them: 3 sets the grid size, 5 clears, 8 opens
        // properties, 7 opens help and 0 exits.
        shadowOf(edit).clickMenuItem(3);
        NumberPicker picker = inDialog(NumberPicker.class);
        // The listener is called directly with old 20 and new 30, and OK applies 30.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 20, 30);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(30, scene(edit).getGridSize());
        shadowOf(edit).clickMenuItem(5);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, scene(edit).getElementCount());
        shadowOf(edit).clickMenuItem(8);
        SceneEditElement props = follow(SceneEditElement.class);
        edits(props)[1].setText("#FF112233");
        save(edit, props);
        assertEquals(0xFF112233, scene(edit).getBackgroundColour(edit));
        shadowOf(edit).clickMenuItem(7);
        assertEquals("activity_sceneedit.html", shadowOf(edit).getNextStartedActivity().getStringExtra("url"));
        shadowOf(edit).clickMenuItem(0);
        assertTrue(edit.isFinishing());
        // The store still holds both elements, so leaving through item 0 did not write the cleared
        // scene.
        assertEquals(2, BackupFileStore.get(app()).getScene("S").getElementCount());
    }

    @Test
    public void elementPickedInMainOpensStraightIntoItsEditor() throws Exception {
        Scene shop = storeScene("Shop", BUTTON, TEXT);
        Task task = BackupFileStore.createTask();
        BackupFileStore.get(app()).addTask(task, 0);
        // The button's slot 0 links the stored task.
        shop.getElement(0).setTaskId(0, task.getId());
        Main main = startMain();
        SceneRobot.<TabBar>get(main, "entityTabs").getTabView(ListItem.EntityType.Scene.ordinal()).performClick();
        idle(0);
        // Checking item 0 in the scene list starts the action mode whose menu holds item 12.
        main.getListForType(ListItem.EntityType.Scene).setItemChecked(0, true);
        idle(0);
        SceneRobot.<android.view.ActionMode>get(main, "actionMode").getMenu().performIdentifierAction(12, 0);
        // Item 1 picks the element at index 1, Text1, which the editor then opens at once.
        choose(1);
        SceneEdit edit = follow(SceneEdit.class);
        assertEquals(512, edit.getIntent().getIntExtra("flags", 0));
        SceneEditElement see = follow(SceneEditElement.class);
        edits(see)[1].setText("Hello");
        save(edit, see);
        // Saving the element editor also finishes the scene editor, so both results chain back to
        // Main.
        assertTrue("saved and closed", edit.isFinishing());
        answer(main, edit);
        assertEquals("Hello", BackupFileStore.get(main).getScene("Shop").getElement("Text1").getStringArg(1).getValue());
    }
}
