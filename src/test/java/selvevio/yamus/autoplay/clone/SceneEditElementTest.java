/*
 * Robolectric tests of SceneEditElement, the element editor, opened mostly from a SceneEdit that
 * SceneRobot builds with smallScene and then pick. Tests reach the editor's views through its
 * private fields by name using get(), change them, and press back. Back either finishes with a
 * result intent whose "el" bundle holds the edited element, or shows a toast and stays open.
 * answer() then passes a finished editor's result back to its opener, so scene(edit) shows the
 * change, while result() reads the element straight from the result intent. The help, cancel and
 * action-editor paths use the same helpers.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.SceneElement.ElementType.*;
import static selvevio.yamus.autoplay.clone.AeSteps.find;
import static selvevio.yamus.autoplay.clone.AeSteps.pickAction;
import static selvevio.yamus.autoplay.clone.SceneRobot.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The element editor's jobs, opened from the scene editor (and once from the action editor). */
@RunWith(RobolectricTestRunner.class)
public class SceneEditElementTest {

    /**
     * Reads the editor's "spinners" field; the tests index it, like edits(), by argument number,
     * for example spinners[1] with getIntArg(1).
     */
    static Spinner[] spinners(SceneEditElement see) throws Exception {
        return get(see, "spinners");
    }

    /** Back: true when the editor saved and closed, else the message it showed. */
    static String back(SceneEditElement see) throws Exception {
        // Clearing the toasts first means a message left by an earlier back press cannot be
        // mistaken for this one.
        ShadowToast.reset();
        see.onBackPressed();
        // Lets posted work run before checking isFinishing, which is true only when the editor
        // saved and closed; the method returns null in that case.
        idle(0);
        return see.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    static SceneElement result(SceneEditElement see) {
        // Reads the result intent recorded by the shadow activity.
        return result(shadowOf(see).getResultIntent());
    }

    static SceneElement result(Intent intent) {
        // The edited element travels as a bundle under "el", wrapped in SceneBundle and rebuilt by
        // SceneElement.fromBundle.
        return SceneElement.fromBundle(new SceneBundle(intent.getBundleExtra("el")));
    }

    static String text(int res, Object... args) {
        // Expected messages are built from the same string resources and format arguments that the
        // editor uses, so they match exactly.
        return app().getString(res, args);
    }

    @Test
    public void badValuesShowTheirMessage() throws Exception {
        SceneEdit edit = smallScene(BUTTON, RECT, SLIDER, MAP);
        SceneEditElement see = pick(edit, 1);
        // Switching the shading spinner of the RECT at index 1 and giving it a second colour equal
        // to the first gets the same-colours message, and the editor stays open.
        spinners(see)[1].setSelection(1);
        edits(see)[3].setText("#FF607D8B");
        assertEquals(text(R.string.f_shading_same_colours), back(see));
        edits(see)[3].setText("#FF000000");
        // Button1 is already the name of element 0, so a duplicate name is refused; the message
        // only has to start with the formatted text.
        edits(see)[0].setText("Button1");
        assertTrue(back(see).startsWith(text(R.string.f_name_already_exists, "Button1")));
        edits(see)[0].setText("Box");
        // The colour field refuses a plain word such as "blue" but accepts a %variable name.
        edits(see)[2].setText("blue");
        assertNotNull(back(see));
        edits(see)[2].setText("%colour");
        assertNull(back(see));
        answer(edit, see);
        // The new name reaches the stored scene only after answer() has returned the result to
        // SceneEdit.
        assertEquals("Box", scene(edit).getElement(1).getName());

        see = pick(edit, 2);
        // On the SLIDER, 0 in field 3 breaks the min-below-max rule; with 10 there, field 4
        // refuses 11 and a non-number but accepts 5.
        edits(see)[3].setText("0");
        assertEquals(text(R.string.f_min_smaller_max), back(see));
        edits(see)[3].setText("10");
        edits(see)[4].setText("11");
        assertNotNull(back(see));
        edits(see)[4].setText("x");
        assertNotNull(back(see));
        edits(see)[4].setText("5");
        assertNull(back(see));
        answer(edit, see);

        see = pick(edit, 3);
        // The MAP element's field 2 needs a "lat,long" pair; a word is refused, and the accepted
        // pair is saved exactly as typed.
        edits(see)[2].setText("north");
        assertNotNull(back(see));
        edits(see)[2].setText("51.5,-0.12");
        assertNull(back(see));
        assertEquals("51.5,-0.12", result(see).getStringArg(2).getValue());
    }

    @Test
    public void seekBarsDriveTheRowsThatHangOnThem() throws Exception {
        SceneEdit edit = smallScene(RECT, TEXTEDIT);
        SceneEditElement see = pick(edit, 0);
        // argRows holds one row per argument; rows that depend on another argument's value stay
        // GONE until that value changes.
        android.widget.LinearLayout[] rows = get(see, "argRows");
        // A visible global rect proves row 0 is really laid out on screen below the tabs.
        assertTrue("the rows show below the tabs", rows[0].getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals(View.GONE, rows[5].getVisibility());
        // One press of plus button 4 shows row 5, and the saved int argument 4 is then 1.
        buttons(see, "plusButtons")[4].performClick();
        assertEquals(View.VISIBLE, rows[5].getVisibility());
        assertEquals(View.GONE, rows[3].getVisibility());
        // Choosing Radial shading shows row 3, the second colour; it is set to black so the save
        // passes the colour checks.
        spinners(see)[1].setSelection(ShadingType.Kind.Radial.ordinal());
        idle(0);
        assertEquals(View.VISIBLE, rows[3].getVisibility());
        edits(see)[3].setText("#FF000000");
        assertNull(back(see));
        assertEquals(1, result(see).getIntArg(4).getValue());
        answer(edit, see);

        see = pick(edit, 1);
        TextView[] values = get(see, "argValueTexts");
        // TEXTEDIT argument 8 starts at the "unlimited" word; one minus press turns it into 1000,
        // which is saved as the int value.
        assertEquals(text(R.string.word_unlimited), values[8].getText().toString());
        buttons(see, "minusButtons")[8].performClick();
        assertEquals("1000", values[8].getText().toString());
        assertNull(back(see));
        assertEquals(1000, result(see).getIntArg(8).getValue());
    }

    @Test
    public void geometryForPortraitAndLandscape() throws Exception {
        SceneEdit edit = smallScene(BUTTON);
        SceneEditElement see = pick(edit, 0);
        GeomEditView geom = get(see, "geomView");
        // find returns the first EditText in the geometry view, the x field; portrait x is typed
        // before switching to the second orientation button.
        EditText x = find(geom, EditText.class);
        x.setText("30");
        RadioGroup orientations = find(geom, RadioGroup.class);
        orientations.check(orientations.getChildAt(1).getId());
        // The landscape x field starts at 0, so each orientation keeps its own coordinates:
        // portrait x stays 30 while landscape gets x 55 and y 70.
        assertEquals("0", x.getText().toString());
        x.setText("55");
        ((EditText) ((android.view.ViewGroup) x.getParent()).getChildAt(3)).setText("70");
        assertNull(back(see));
        answer(edit, see);
        SceneElement e = scene(edit).getElement(0);
        assertEquals(30, e.getX(Scene.Orientation.Port));
        assertEquals(55, e.getX(Scene.Orientation.Land));
        assertEquals(70, e.getY(Scene.Orientation.Land));
        assertEquals(new android.graphics.Rect(60, 80, 260, 160), e.getBounds());
    }

    @Test
    public void scenePropertiesAndTheirTabs() throws Exception {
        SceneEdit edit = smallScene(TEXT);
        // This menu item opens the same editor for the scene's properties element instead of an
        // element, with S as the subtitle.
        shadowOf(edit).clickMenuItem(8);
        SceneEditElement see = follow(SceneEditElement.class);
        assertEquals("S", see.getActionBar().getSubtitle());
        int tabs = tabs(see).getTabCount();
        // Choosing entry 1 in spinner 0 and giving field 7 the title text adds tabs, which is
        // checked against the count taken before.
        spinners(see)[0].setSelection(1);
        idle(0);
        edits(see)[7].setText("Shop");
        assertTrue("a title bar adds tabs", tabs(see).getTabCount() > tabs);
        GeomEditView geom = get(see, "geomView");
        ((EditText) ((android.view.ViewGroup) geom.getChildAt(2)).getChildAt(1)).setText("150");
        assertNull(back(see));
        assertEquals("150,235,235,160", shadowOf(see).getResultIntent().getStringExtra("gm"));
        answer(edit, see);
        assertEquals(150, scene(edit).getWidth(Scene.Orientation.Port));
        // getPropertiesElement(false) returns the stored properties element, where the title lives
        // in string argument 7.
        assertEquals("Shop", scene(edit).getPropertiesElement(false).getStringArg(7).getValue());
    }

    @Test
    public void backgroundElementTab() throws Exception {
        SceneEdit edit = smallScene(BUTTON);
        SceneEditElement see = pick(edit, 0);
        // Tab 1 of a button edits its background shape, the second element; changes made there
        // survive switching back to tab 0 before saving.
        tab(see, 1);
        assertEquals("#FF607D8B", edits(see)[2].getText().toString());
        spinners(see)[1].setSelection(1);
        edits(see)[3].setText("#FF0000FF");
        tab(see, 0);
        assertNull(back(see));
        answer(edit, see);
        SceneElement shape = scene(edit).getElement(0).getSecondElement();
        assertEquals("#FF0000FF", shape.getStringArg(3).getValue());
        assertEquals(1, shape.getIntArg(1).getValue());
    }

    static void addItem(SceneEditElement see, String label) throws Exception {
        // The new-item button opens ListItemEdit; typing a label, pressing back and answering adds
        // the item to the editor's list.
        see.findViewById(R.id.button_list_builder_new).performClick();
        ListItemEdit item = follow(ListItemEdit.class);
        ((EditText) item.findViewById(R.id.label_edittext)).setText(label);
        item.onBackPressed();
        answer(see, item);
    }

    static String labels(ListItems items) {
        StringBuilder b = new StringBuilder();
        for (ListItem2 item : items.getItems())
            b.append(item.getLabel()).append(' ');
        // Labels are joined by single spaces and the trailing space is trimmed, so items A and B
        // give "A B".
        return b.toString().trim();
    }

    @Test
    public void itemsTabAddEditReorderDelete() throws Exception {
        SceneEdit edit = smallScene(SPINNER, MENU);
        // Both list-bearing element types, SPINNER at index 0 and MENU at index 1, go through
        // identical steps.
        for (int index = 0; index < 2; index++) {
            SceneEditElement see = pick(edit, index);
            tab(see, 1);
            ListView list = get(see, "listBuilder");
            assertEquals(View.VISIBLE, list.getVisibility());
            addItem(see, "A");
            addItem(see, "B");
            addItem(see, "C");
            // Worked trace: adding gives A B C; editing row 0 gives A2 B C; dropping the checked
            // row 0 at position 3 gives B C A2; deleting the newly checked row 0 through action
            // item 2 leaves C A2.
            list.performItemClick(null, 0, 0);
            ListItemEdit item = follow(ListItemEdit.class);
            ((EditText) item.findViewById(R.id.label_edittext)).setText("A2");
            item.onBackPressed();
            answer(see, item);
            list.setItemChecked(0, true);
            see.onDrop(DragHelper.DropTarget.List, 3);
            list.setItemChecked(0, true);
            idle(0);
            android.view.ActionMode mode = get(see, "actionMode");
            // The action mode is read from the editor's field, and its menu item 2 deletes the
            // checked row.
            mode.getMenu().performIdentifierAction(2, 0);
            assertNull(back(see));
            answer(edit, see);
            assertEquals("C A2", labels(scene(edit).getElement(index).getItemList()));
        }
    }

    @Test
    public void eventTabsWithTasksAndFilters() throws Exception {
        SceneEdit edit = smallScene(TEXT);
        SceneEditElement see = pick(edit, 0);
        tab(see, 3);
        Spinner direction = get(see, "filterSpinner");
        // On tab 3 the filter is a StrokeFilter set to Down with length 250, and a new task named
        // Swiped gets one action from ActionEdit.
        direction.setSelection(StrokeFilter.Direction.Down.ordinal());
        SceneRobot.<EditText>get(see, "matchEditText").setText("250");
        MacroEditView task = get(see, "taskEditView");
        ((EditText) task.findViewById(R.id.name)).setText("Swiped");
        task.findViewById(R.id.button_add_action).performClick();
        ActionEdit ae = follow(ActionEdit.class);
        pickAction(61);
        shadowOf(ae).clickMenuItem(android.R.id.home);
        answer(see, ae);
        tab(see, 4);
        // Tab 4 holds the link-click filter; its match text and block box are saved on filter 3.
        SceneRobot.<EditText>get(see, "matchEditText").setText("example.com");
        SceneRobot.<CheckBox>get(see, "blockCheckBox").setChecked(true);
        tab(see, 2);
        ((EditText) task.findViewById(R.id.name)).setText("Held");
        // This menu item empties the current tab's task name, so no task is stored for tab 2 and
        // its task id stays -1.
        shadowOf(see).clickMenuItem(110);
        assertEquals("", ((EditText) task.findViewById(R.id.name)).getText().toString());
        assertNull(back(see));
        SceneElement e = result(see);
        // Filters and task ids are stored one below the tab number: tab 3 becomes filter 2 and
        // task 2, tab 4 becomes filter 3, and tab 2 becomes task 1.
        StrokeFilter stroke = (StrokeFilter) e.getFilter(2);
        assertEquals(StrokeFilter.Direction.Down.ordinal(), stroke.getDirectionIndex());
        assertEquals(250, stroke.getLength());
        LinkClickFilter link = (LinkClickFilter) e.getFilter(3);
        assertTrue(link.isBlocking());
        assertEquals("example.com", link.getMatch());
        assertEquals(BackupFileStore.get(see).getTaskByName("Swiped").getId(), e.getTaskId(2));
        assertEquals(-1, e.getTaskId(1));
    }

    static ImageView[] buttons(SceneEditElement see, String name) throws Exception {
        // Returns the ImageView array held in the editor field of the given name.
        return get(see, name);
    }

    static String chooseFile(SceneEditElement see, String path) throws Exception {
        FileSelect files = follow(FileSelect.class);
        // The "ext" extra is read before answering: fonts ask for ".ttf", while the video file
        // picker passes none.
        String ext = files.getIntent().getStringExtra("ext");
        ((EditText) files.findViewById(R.id.name)).setText(path);
        files.findViewById(R.id.button_ok).performClick();
        answer(see, files);
        return ext;
    }

    @Test
    public void colourFontImageAndFilePickers() throws Exception {
        SceneEdit edit = smallScene(BUTTON, VIDEO);
        SceneEditElement see = pick(edit, 0);
        // %MOOD is set before the variable button is pressed; the dialog lists exactly one entry,
        // and picking it writes the name into field 1.
        VarNameUtil.setValue(app(), "%MOOD", "calm", "test");
        edits(see)[1].setText("");
        buttons(see, "variableButtons")[1].performClick(); // a label offers the user's variables alone
        ListView vars = inDialog(ListView.class);
        assertEquals(1, vars.getAdapter().getCount());
        vars.performItemClick(null, 0, 0);
        idle(0);
        assertEquals("%MOOD", edits(see)[1].getText().toString());
        buttons(see, "browseButtons")[3].performClick();
        android.widget.GridLayout swatches = inDialog(android.widget.GridLayout.class);
        // Clicking swatch 2 writes the hex string of palette colour 2 into colour field 3.
        swatches.getChildAt(2).performClick();
        idle(0);
        assertEquals(ColourUtil.toHexString(ColourPalette.getColours()[2]), edits(see)[3].getText().toString());
        buttons(see, "browseButtons")[5].performClick();
        assertEquals(".ttf", chooseFile(see, "/sdcard/fonts/a.ttf"));
        assertEquals("/sdcard/fonts/a.ttf", edits(see)[5].getText().toString());
        buttons(see, "imageButtons")[7].performClick();
        ImageSelect images = follow(ImageSelect.class);
        android.widget.GridView grid = find(images.getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(null, 0, 0);
        // The chosen icon is read from the "icon" bundle before answering, so its path can be
        // compared with the saved image argument.
        TaskIcon icon = new TaskIcon(new SceneBundle(shadowOf(images).getResultIntent().getBundleExtra("icon")));
        answer(see, images);
        assertNull(back(see));
        answer(edit, see);
        SceneElement button = scene(edit).getElement(0);
        assertEquals("/sdcard/fonts/a.ttf", button.getStringArg(5).getValue());
        assertEquals(icon.getPath(), button.getImageArg(7).getPath());

        see = pick(edit, 1);
        buttons(see, "browseButtons")[1].performClick();
        // The VIDEO element's browse button opens the same file chooser without an extension
        // filter.
        assertNull(chooseFile(see, "/sdcard/clip.mp4"));
        assertNull(back(see));
        assertEquals("/sdcard/clip.mp4", result(see).getStringArg(1).getValue());
    }

    @Test
    public void fileImageOpensInAnImageEditor() throws Exception {
        java.io.File png = new java.io.File(app().getFilesDir(), "pic.png");
        // The IMAGE element's argument 1 points at a file in the app's files directory before the
        // scene is opened for editing.
        storeScene("S", IMAGE).getElement(0).getImageArg(1).setImagePath(png.getPath());
        SceneEditElement see = pick(editScene("S"), 0);
        buttons(see, "imageEditButtons")[1].performClick();
        // The edit button starts an ACTION_EDIT activity for a result, with the file's absolute
        // path as data and a write grant flag.
        Intent editor = shadowOf(see).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals(png.getAbsolutePath(), editor.getData().getPath());
        assertTrue((editor.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // An OK result with an empty intent leaves the stored image path as it was.
        shadowOf(see).receiveResult(editor, Activity.RESULT_OK, new Intent());
        assertNull(back(see));
        assertEquals(png.getPath(), result(see).getImageArg(1).getPath());
    }

    @Test
    public void doodleSubSceneAndTemplatePickers() throws Exception {
        SceneEdit edit = smallScene(DOODLE, MENU);
        SceneEditElement see = pick(edit, 0);
        buttons(see, "imageButtons")[1].performClick();
        DoodleEdit doodle = follow(DoodleEdit.class);
        // One touch sequence across several points is saved as exactly one stroke on the
        // DoodleElement.
        touch(doodle.findViewById(R.id.doodle), 0, 10, 10, 50, 60, 90, 20);
        doodle.onBackPressed();
        answer(see, doodle);
        assertNull(back(see));
        answer(edit, see);
        assertEquals(1, ((DoodleElement) scene(edit).getElement(0)).getStrokes().size());

        see = pick(edit, 1);
        buttons(see, "browseButtons")[4].performClick();
        ListView templates = inDialog(ListView.class);
        // Choosing template 1 fills sub-scene argument 4 with the same element layout that
        // Layouts.create builds for that template.
        templates.performItemClick(null, 1, 1);
        idle(0);
        assertEquals(Layouts.create(see, GridMode.Template.values()[1]).getElementDescriptions(),
                SceneRobot.<SceneElement>get(see, "element").getSceneArg(4).getElementDescriptions());
        assertNotNull("the sub-scene icon shows its word", see.argIcons[4].getForeground());
        buttons(see, "imageButtons")[4].performClick();
        SceneEdit sub = follow(SceneEdit.class);
        // The sub-scene editor is opened with bit 2 set in its "flags" extra.
        assertEquals(2, sub.getIntent().getIntExtra("flags", 0) & 2);
        click(sub, R.id.button_zoom);
        SceneEditElement text = SceneEditTest.add(sub, TEXT);
        SceneEditTest.save(sub, text);
        sub.onBackPressed();
        answer(see, sub);
        assertNull(back(see));
        Scene itemLayout = result(see).getSceneArg(4);
        assertTrue(itemLayout.hasElement("Text1"));
        // The edited sub-scene comes back inside the element's argument and is not saved as a
        // scene of its own.
        assertFalse("a sub-scene is not stored", BackupFileStore.get(see).hasScene(itemLayout.getName()));
    }

    @Test
    public void variableSwitchAndWebSourceTypes() throws Exception {
        SceneEdit edit = smallScene(BUTTON, WEB);
        SceneEditElement see = pick(edit, 0);
        SeekBar size = SceneRobot.<SeekBar[]>get(see, "seekBars")[2];
        assertEquals(View.VISIBLE, size.getVisibility());
        // Mode button 2 swaps argument 2's seek bar for text entry, so a variable name can be
        // stored on the int argument instead of a number.
        buttons(see, "modeButtons")[2].performClick();
        assertEquals(View.GONE, size.getVisibility());
        edits(see)[2].setText("%size");
        assertNull(back(see));
        answer(edit, see);
        assertEquals("%size", scene(edit).getElement(0).getIntArg(2).getVariable());

        see = pick(edit, 1);
        CheckBox phone = SceneRobot.<CheckBox[]>get(see, "checkBoxes")[3];
        // Choosing the File source ticks check box 3 and shows browse button 2; Direct hides that
        // button and makes field 2 multi-line; URL clears the box.
        spinners(see)[1].setSelection(FileSourceSettings.SourceType.File.ordinal());
        idle(0);
        assertTrue(phone.isChecked());
        assertEquals(View.VISIBLE, buttons(see, "browseButtons")[2].getVisibility());
        spinners(see)[1].setSelection(FileSourceSettings.SourceType.Direct.ordinal());
        idle(0);
        assertEquals(View.GONE, buttons(see, "browseButtons")[2].getVisibility());
        assertTrue((edits(see)[2].getInputType() & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        spinners(see)[1].setSelection(FileSourceSettings.SourceType.URL.ordinal());
        idle(0);
        assertFalse(phone.isChecked());
        edits(see)[2].setText("https://example.com");
        assertNull(back(see));
        FileSourceSettings web = (FileSourceSettings) result(see);
        assertEquals(FileSourceSettings.SourceType.URL.ordinal(), web.getIntArg(1).getValue());
        assertEquals("https://example.com", web.getStringArg(2).getValue());
    }

    @Test
    public void helpAndCancel() throws Exception {
        SceneEdit edit = smallScene(TOGGLE);
        SceneEditElement see = pick(edit, 0);
        // This menu item opens the help page anchored at the element type, while the help-screen
        // item opens the editor's own page.
        shadowOf(see).clickMenuItem(109);
        assertEquals("help/el_elements.html#toggle", shadowOf(see).getNextStartedActivity().getStringExtra("url"));
        shadowOf(see).clickMenuItem(HasArgsEdit.MENU_HELP_SCREEN);
        assertEquals("activity_elementedit.html", shadowOf(see).getNextStartedActivity().getStringExtra("url"));
        edits(see)[0].setText("Switch");
        // This menu item closes the editor without a result, so the typed name is dropped and the
        // element keeps Toggle1.
        shadowOf(see).clickMenuItem(6);
        assertTrue(see.isFinishing());
        assertNull(shadowOf(see).getResultIntent());
        answer(edit, see);
        assertEquals("Toggle1", scene(edit).getElement(0).getName());
    }

    @Test
    public void elementOfTheCreateElementAction() throws Exception {
        storeScene("S");
        // The task editor is opened with extras and gets an action picked with id 69; help button
        // 3 of that action opens the element editor, which shows no event tabs.
        MacroEdit tasks = open(MacroEdit.class, new Intent(app(), MacroEdit.class).putExtra("son", true).putExtra("amt", -1).putExtra("tid", -1));
        tasks.findViewById(R.id.button_add_action).performClick();
        ActionEdit ae = follow(ActionEdit.class);
        pickAction(69);
        SceneRobot.<ImageView[]>get(ae, "helpButtons")[3].performClick();
        SceneEditElement see = follow(SceneEditElement.class);
        assertEquals("no event tabs", 2, tabs(see).getTabCount());
        edits(see)[0].setText("Made");
        see.onBackPressed();
        answer(ae, see);
        // The element comes back to ActionEdit as XML in argument text 3, which
        // SceneBundle.fromXml turns back into a bundle.
        String xml = SceneRobot.<EditText[]>get(ae, "argTexts")[3].getText().toString();
        assertEquals("Made", SceneElement.fromBundle(SceneBundle.fromXml(xml)).getName());
    }
}
