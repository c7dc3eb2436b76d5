/*
 * Drives ActionEdit end to end under Robolectric. Most tests open a task editor through AeSteps,
 * add an action by code and fill the editor's argument widgets (text fields, check boxes, slider
 * ends, spinners, pick buttons). They then press up and read the saved Action from the editor's
 * result. Some pass that result back to the task editor and check what the task holds or stores.
 * Pickers are dialogs whose rows are clicked, or started activities whose results come back
 * through deliver or receiveResult. Validation messages come as toasts and are compared with the
 * app's own string resources, formatted with the argument labels.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.AeSteps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The action editor as the task editor and Main open it: each argument kind, picker, check, save and run. */
@RunWith(RobolectricTestRunner.class)
public class ActionEditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats a resource string through the same helper the app uses, so expected messages match
     * whatever resources are loaded.
     */
    private String text(int res, Object... args) {
        return ResourceUtils.getString(app, res, args);
    }

    @Test
    public void newActionIsPickedEditedAndStoredWithItsTask() {
        // -1 opens the editor on a new task, which the test later names and saves as "Greeter".
        MacroEdit tasks = openTaskEditor(-1);
        ActionEdit editor = addAction(tasks, 548);
        // A new action's subtitle is just its label; an existing action's subtitle is prefixed
        // with its one-based position, as the next test shows.
        assertEquals(ActionSpecs.getLabel(548), String.valueOf(editor.getActionBar().getSubtitle()));
        editor.argEdits[0].setText("Hello");
        editor.checkBoxes[1].performClick();
        // up finishes only when the edits pass validation, so isFinishing is checked before the
        // result is handed on.
        up(editor);
        assertTrue(editor.isFinishing());
        // deliver gives the editor's result to the task editor, which adds the action to its task.
        // The task reaches BackupFileStore once the task editor is closed with up after being
        // named.
        deliver(tasks, editor);
        ((EditText) tasks.findViewById(R.id.name)).setText("Greeter");
        up(tasks);

        Task stored = BackupFileStore.get(app).getTaskByName("Greeter");
        assertEquals(1, stored.getActionCount());
        assertEquals(548, stored.getAction(0).getCode());
        assertEquals("Hello", stored.getAction(0).getStringArg(0).getValue());
        assertTrue(stored.getAction(0).getBoolArg(1).getValue());
    }

    @Test
    public void existingActionOpensFromItsExtrasAndKeepsEditsOverRecreation() {
        Task task = BackupFileStore.createTask();
        task.setName("Stored greeter");
        // Action 30 goes first so that the edited action sits at index 1, which shows the index
        // travels through the intent.
        task.addAction(new Action(30));
        Action flash = new Action(548);
        flash.setArg(0, "Stored");
        flash.setFlag(1, true);
        task.addAction(flash);
        BackupFileStore.get(app).addTask(task, BackupFileStore.NO_PROJECT);

        MacroEdit tasks = openTaskEditor(task.getId());
        ListView rows = (ListView) tasks.findViewById(R.id.action_list);
        shadowOf(rows).populateItems();
        // Clicking row 1 opens the second action: the intent carries index 1 and the subtitle
        // reads "2. " plus its label.
        rows.performItemClick(null, 1, 1);
        IntentForResult opened = started(ActionEdit.class.getName());
        assertEquals(1, opened.intent.getIntExtra("actionindex", -1));
        ActivityController<ActionEdit> controller = Robolectric.buildActivity(ActionEdit.class, opened.intent).setup();
        ActionEdit editor = controller.get();
        assertEquals("Stored", editor.argEdits[0].getText().toString());
        assertTrue(editor.checkBoxes[1].isChecked());
        assertEquals("2. " + ActionSpecs.getLabel(548), String.valueOf(editor.getActionBar().getSubtitle()));

        editor.argEdits[0].setText("Changed");
        // recreate destroys and rebuilds the activity; the typed "Changed" survives, so unsaved
        // argument values outlast the rebuild.
        editor = controller.recreate().get();
        assertEquals("Changed", editor.argEdits[0].getText().toString());
        up(editor);
        deliver(tasks, editor);
        // The edited task is read from the view rather than the store because it has not been
        // saved; the action at index 0 is left untouched.
        Task edited = ((MacroEditView) tasks.findViewById(R.id.task_edit_view)).getSelected();
        assertEquals(2, edited.getActionCount());
        assertEquals("Changed", edited.getAction(1).getStringArg(0).getValue());
        assertEquals(30, edited.getAction(0).getCode());
    }

    @Test
    public void numbersStayInTheirRangeOrNameAVariable() {
        ActionEdit editor = addAction(openTaskEditor(-1), 30);
        int max = ActionSpecs.getOptionLimit(30, 1);
        // The loop makes max + 2 clicks on the slider's end, which shows the value stops at the
        // option limit instead of overshooting. One click on the start then lowers it by one. With
        // a limit of 10, twelve clicks leave 10 and the start click leaves 9, the max - 1 asserted
        // below.
        for (int i = 0; i <= max + 1; i++)
            editor.argSliderEnds[1].performClick();
        assertEquals(String.valueOf(max), editor.argValueTexts[1].getText().toString().trim());
        editor.argSliderStarts[1].performClick();
        // Switching argument 2 to variable mode shows a text field for a variable name in place of
        // the number control.
        editor.argVarToggles[2].performClick();
        assertEquals(View.VISIBLE, editor.argEdits[2].getVisibility());
        editor.argEdits[2].setText("%mins");
        // The back key saves the same way up does: the editor finishes and leaves an action in its
        // result.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());

        Action wait = result(editor);
        assertEquals(max - 1, wait.getIntArg(1).getValue());
        assertTrue(wait.getIntArg(2).isVariable());
        assertEquals("%mins", wait.getIntArg(2).getVariable());
    }

    @Test
    public void badValuesShowTheirMessagesAndKeepTheEditorOpen() {
        MacroEdit tasks = openTaskEditor(-1);
        ActionEdit flash = addAction(tasks, 548);
        // With argument 0 left empty, up shows a toast and keeps the editor open. The message
        // embeds that argument's label followed by a space.
        up(flash);
        assertFalse(flash.isFinishing());
        assertEquals(text(R.string.f_zero_length_string, flash.argLabels[0].getText() + " "), ShadowToast.getTextOfLatestToast());

        ActionEdit wait = addAction(tasks, 30);
        up(wait);
        assertEquals(text(R.string.f_no_wait_time_set), ShadowToast.getTextOfLatestToast());
        // A variable-mode value that is not accepted as a variable name is refused with the
        // argument's label in the message.
        wait.argVarToggles[1].performClick();
        wait.argEdits[1].setText("abc");
        up(wait);
        assertEquals(text(R.string.err_bad_variable_name, wait.argLabels[1].getText() + " "), ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isFinishing());

        ActionEdit condition = addAction(tasks, 37);
        up(condition);
        assertEquals(text(R.string.f_enter_condition), ShadowToast.getTextOfLatestToast());
        ((EditText) condition.findViewById(R.id.lhs)).setText("%bad name");
        up(condition);
        // In the condition editor, the offending name itself goes into the message rather than a
        // label.
        assertEquals(text(R.string.err_bad_variable_name, "%bad name"), ShadowToast.getTextOfLatestToast());
        assertFalse(condition.isFinishing());
        // Cancel finishes with no result intent, so nothing goes back to the task editor.
        shadowOf(condition).clickMenuItem(HasArgsEdit.MENU_CANCEL);
        assertTrue(condition.isFinishing());
        assertNull(shadowOf(condition).getResultIntent());
    }

    @Test
    public void appPickerFillsTheAppArgument() {
        ActionEdit editor = addAction(openTaskEditor(-1), 20);
        // The app picker starts right after the action is added, without any button being pressed.
        AppSelect apps = start(started(AppSelect.class.getName()), AppSelect.class);
        ListView list = (ListView) apps.findViewById(R.id.list);
        shadowOf(list).populateItems();
        // Row 0 is this test's own application, as the label and package asserted below show.
        list.performItemClick(null, 0, 0);
        deliver(editor, apps);
        // The row shows the app's label, while the stored argument keeps its package name.
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), editor.argValueTexts[0].getText().toString());
        up(editor);
        assertEquals(app.getPackageName(), result(editor).getAppArg(0).getPackageName());
    }

    @Test
    public void filePickerFillsThePathRelativeToStorage() throws Exception {
        // The file is created under external storage so that the picker has it to list.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        ActionEdit editor = addAction(openTaskEditor(-1), 406);
        editor.argPickButtons[0].performClick();
        FileSelect files = start(started(FileSelect.class.getName()), FileSelect.class);
        ListView list = (ListView) files.findViewById(R.id.list);
        shadowOf(list).populateItems();
        // The row is found by its text, so the test does not depend on the list's order.
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getItemAtPosition(i)).contains("notes.txt"))
                list.performItemClick(null, i, i);
        files.findViewById(R.id.button_ok).performClick();
        deliver(editor, files);
        // The field shows the full path, but the saved value is relative to the storage root, so
        // it becomes "notes.txt".
        assertEquals(file.getPath(), editor.argEdits[0].getText().toString());
        up(editor);
        assertEquals("notes.txt", result(editor).getStringArg(0).getValue());
    }

    @Test
    public void variablePickerInsertsIntoTheFocusedField() {
        VarNameUtil.setValue(app, "%MOOD", "calm", "test");
        ActionEdit editor = addAction(openTaskEditor(-1), 548);
        // The picker writes into whichever field has focus, so focus is set before the picker is
        // opened.
        shadowOf(editor).setCurrentFocus(editor.argEdits[0]);
        editor.argEditExtras[0].performClick();
        // %MOOD is offered because VarNameUtil set it above; %BATT is offered without being set.
        clickRow(ShadowDialog.getLatestDialog(), "%MOOD");
        assertEquals("%MOOD", editor.argEdits[0].getText().toString());
        // Clearing the field lets the second check compare its whole text.
        editor.argEdits[0].setText("");
        editor.argEditExtras[0].performClick();
        clickRow(ShadowDialog.getLatestDialog(), "%BATT");
        assertEquals("%BATT", editor.argEdits[0].getText().toString());
    }

    @Test
    public void colourPickerTakesAValidColourOnly() {
        ActionEdit editor = addAction(openTaskEditor(-1), 54);
        editor.argPickButtons[2].performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), EditText.class).setText("not a colour");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the button posted before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.f_bad_colour, "not a colour"), ShadowToast.getTextOfLatestToast());
        // A rejected value leaves the field empty and echoes the typed text in the toast;
        // "#FF00FF00" is then taken as typed.
        assertEquals("", editor.argEdits[2].getText().toString());

        editor.argPickButtons[2].performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), EditText.class).setText("#FF00FF00");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("#FF00FF00", editor.argEdits[2].getText().toString());
    }

    @Test
    public void scenePickerAndTheOverlayPermissionLeadToTheResult() {
        Scene scene = new Scene();
        scene.setName("Panel");
        // The scene is stored so that the picker dialog lists "Panel".
        BackupFileStore.get(app).addScene(scene, BackupFileStore.NO_PROJECT);
        ActionEdit editor = addAction(openTaskEditor(-1), 47);
        editor.argPickButtons[0].performClick();
        clickRow(ShadowDialog.getLatestDialog(), "Panel");
        assertEquals("Panel", editor.argEdits[0].getText().toString());
        // With the default display type, up shows a warning dialog instead of finishing.
        up(editor);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.word_warning), String.valueOf(shadowOf(warning).getTitle()));
        assertEquals(text(R.string.dc_overlay_with_exit_button), String.valueOf(shadowOf(warning).getMessage()));
        assertFalse(editor.isFinishing());

        warning.dismiss();
        // With the Activity display type, up asks for the overlay permission through Settings with
        // request code 61. The editor finishes with its result only after that request returns
        // RESULT_OK.
        editor.spinners[1].setSelection(Scene.DisplayType.Activity.ordinal());
        up(editor);
        assertFalse(editor.isFinishing());
        IntentForResult overlay = started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertEquals(61, overlay.requestCode);
        shadowOf(editor).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
        assertEquals("Panel", result(editor).getStringArg(0).getValue());
        assertEquals(Scene.DisplayType.Activity.ordinal(), result(editor).getIntArg(1).getValue());
    }

    @Test
    public void ringtonePickerNamesTheChosenSound() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActionEdit editor = addAction(openTaskEditor(-1), 192);
        editor.argPickButtons[1].performClick();
        IntentForResult picker = started(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The type is read back from the picker intent, so the returned default URI matches the
        // kind of sound requested; the editor shows that pick as "default".
        int type = picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, RingtoneManager.getDefaultUri(type)));
        assertEquals("default", editor.argEdits[1].getText().toString());
        up(editor);
        assertEquals("default", result(editor).getStringArg(1).getValue());
    }

    @Test
    public void ttsEnginePickerThenVoicePicker() {
        // A fake engine is registered to answer the TTS data-check intent, with the label "Speech"
        // so that its row can be clicked.
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "org.speech.engine";
        engine.activityInfo.name = "org.speech.engine.CheckData";
        engine.activityInfo.applicationInfo = new ApplicationInfo();
        engine.activityInfo.applicationInfo.packageName = "org.speech.engine";
        engine.activityInfo.applicationInfo.nonLocalizedLabel = "Speech";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), engine);

        ActionEdit editor = addAction(openTaskEditor(-1), 559);
        editor.argPickButtons[1].performClick();
        clickRow(ShadowDialog.getLatestDialog(), "Speech");
        IntentForResult check = started("android.speech.tts.engine.CHECK_TTS_DATA");
        assertEquals("org.speech.engine", check.intent.getComponent().getPackageName());
        // The voices in the "availableVoices" extra are offered in a second dialog, and the chosen
        // voice is stored after the engine's package and a colon.
        shadowOf(editor).receiveResult(check.intent, 1,
                new Intent().putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList("eng-USA", "deu-DEU"))));
        clickRow(ShadowDialog.getLatestDialog(), "deu-DEU");
        assertEquals("org.speech.engine:deu-DEU", editor.argEdits[1].getText().toString());
    }

    /**
     * Simulates dragging a list row. A touch goes down 5 pixels inside the list's right edge at
     * the row's vertical centre and moves 60 pixels down. Then a drag start and a drop at dropY
     * are sent to target.
     */
    private void dragRow(ListView list, int row, View target, float dropY) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        float x = list.getWidth() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setY(dropY).build());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Adds one item through ListItemEdit: the new button starts it, the label is typed, back
     * closes it and the result is delivered to the editor.
     */
    private void addItem(ActionEdit editor, String label) {
        editor.findViewById(R.id.button_new).performClick();
        ListItemEdit item = start(started(ListItemEdit.class.getName()), ListItemEdit.class);
        ((EditText) item.findViewById(R.id.label_edittext)).setText(label);
        item.onBackPressed();
        deliver(editor, item);
    }

    @Test
    public void itemListBuilderAddsDragsAndDeletesItems() {
        ShadowSettings.setCanDrawOverlays(true);
        ActionEdit editor = addAction(openTaskEditor(-1), 551);
        ListView list = (ListView) editor.findViewById(R.id.list_builder);
        // The later steps drag row initial and then row 1, so the list for a new action must
        // already hold at least one item; counts are checked relative to it.
        int initial = list.getCount();
        addItem(editor, "Third");
        assertEquals(initial + 1, list.getCount());
        ShadowLooper.idleMainLooper();

        View first = list.getChildAt(0);
        // The new item is last, at index initial; dropping it just below the first row's top moves
        // it to the front.
        dragRow(list, initial, list, first.getTop() + 1);
        assertEquals("Third", firstItem(list).getLabel());
        // Dropping a row on the new button removes it, so the count returns to initial and "Third"
        // stays first.
        dragRow(list, 1, editor.findViewById(R.id.button_new), 0);
        assertEquals(initial, list.getCount());
        assertEquals("Third", firstItem(list).getLabel());

        for (int i = 0; i < list.getCount(); i++)
            list.setItemChecked(i, true);
        assertTrue(editor.inSelectionMode());
        // ListView keeps its choice action mode in a private field, so it is read by reflection;
        // menu item 2 deletes every checked row, leaving 0.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(2, 0);
        assertEquals(0, list.getCount());
        up(editor);
        // An empty list is refused, with the new-item hint shown as a toast.
        assertEquals(text(R.string.hint_new_item), ShadowToast.getTextOfLatestToast());

        addItem(editor, "Only");
        up(editor);
        List<ListItem2> items = result(editor).getItems();
        assertEquals(1, items.size());
        assertEquals("Only", items.get(0).getLabel());
    }

    private static ListItem2 firstItem(ListView list) {
        return (ListItem2) list.getAdapter().getItem(0);
    }

    @Test
    public void conditionLabelContinueAfterErrorAndHelp() {
        MacroEdit tasks = openTaskEditor(-1);
        ActionEdit editor = addAction(tasks, 37);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.condition_layout).getVisibility());
        ((EditText) editor.findViewById(R.id.lhs)).setText("%BATT");
        ((Spinner) editor.findViewById(R.id.op)).setSelection(2);
        ((EditText) editor.findViewById(R.id.rhs)).setText("50");
        ((CheckBox) editor.findViewById(R.id.label_checkbox)).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.label_edittext).getVisibility());
        ((EditText) editor.findViewById(R.id.label_edittext)).setText("Check");
        // Menu item 7777 opens this action's help in HTMLView, with the page path passed in the
        // "url" extra.
        shadowOf(editor).clickMenuItem(7777);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HTMLView.class.getName(), help.getComponent().getClassName());
        assertEquals("help/ah_if.html", help.getStringExtra("url"));
        up(editor);
        Action ifAction = result(editor);
        // The spinner position 2 is stored as the condition's op, alongside the left and right
        // text.
        EmptyFlow condition = ifAction.getCondition().get(0);
        assertEquals("%BATT", condition.getLeft());
        assertEquals(2, condition.getOp());
        assertEquals("50", condition.getRight());
        assertEquals("Check", ifAction.getLabel());

        ActionEdit until = addAction(tasks, 35);
        // Action 35 uses the same condition layout, labelled with the "until" word.
        assertEquals(text(R.string.word_until), ((TextView) until.findViewById(R.id.condition_label)).getText().toString());
        until.argSliderEnds[1].performClick();
        ((EditText) until.findViewById(R.id.lhs)).setText("%BATT");
        up(until);
        assertEquals("%BATT", result(until).getCondition().get(0).getLeft());

        ActionEdit delete = addAction(tasks, 406);
        CheckBox carryOn = (CheckBox) delete.findViewById(R.id.continue_on_error_checkbox);
        assertEquals(View.VISIBLE, delete.findViewById(R.id.continue_on_error_layout).getVisibility());
        // The continue-on-error box starts unchecked, and checking it makes the saved action not
        // stop on errors.
        assertFalse(carryOn.isChecked());
        carryOn.performClick();
        delete.argEdits[0].setText("old.txt");
        up(delete);
        assertFalse(result(delete).stopsOnError());
    }

    @Test
    public void rowButtonsShowWhatATapDoes() {
        MacroEdit tasks = openTaskEditor(-1);
        ActionEdit forEach = addAction(tasks, 39);
        // Each row button's content description names what a tap does. For argument 1 of action
        // 39, that word is also drawn as the button's foreground.
        assertEquals(text(R.string.word_choose), forEach.argActionButtons[1].getContentDescription());
        assertNotNull("the word shows", forEach.argActionButtons[1].getForeground());
        assertEquals(text(R.string.ml_edit), addAction(tasks, 131).argActionButtons[0].getContentDescription());
        assertEquals(text(R.string.ml_run), addAction(tasks, 129).argActionButtons[0].getContentDescription());
    }

    @Test
    public void testButtonRunsTheActionThroughExecuteService() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // The ringer starts in normal mode, so a change to vibrate shows the action really ran.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        ActionEdit editor = addAction(openTaskEditor(-1), 313);
        editor.spinners[0].setSelection(AudioManager.RINGER_MODE_VIBRATE);
        View test = editor.findViewById(R.id.button_validate);
        assertEquals(View.VISIBLE, test.getVisibility());
        test.performClick();
        // Test runs the action through ExecuteService while the editor stays open.
        runExecuteService();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void mainRunsOneActionDirectly() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(21);
        IntentForResult opened = started(ActionEdit.class.getName());
        // Menu item 21 opens ActionEdit with the "raf" extra "UI". In that mode the test button is
        // hidden, and up both finishes the editor and runs the action.
        assertEquals("UI", opened.intent.getStringExtra("raf"));
        ActionEdit editor = start(opened, ActionEdit.class);
        pickAction(313);
        assertEquals(View.GONE, editor.findViewById(R.id.button_validate).getVisibility());
        editor.spinners[0].setSelection(AudioManager.RINGER_MODE_VIBRATE);
        up(editor);
        assertTrue(editor.isFinishing());
        runExecuteService();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).getRingerMode());
    }
}
