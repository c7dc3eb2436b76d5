/*
 * Edits the input actions in ActionEdit (314 authentication, 360 dialog input, 903 get voice, 804
 * input method select, 328 keyboard, 329 navigation bar) and runs them from a task.
 * TaskScreens.run gets a callback that answers the screen the action shows; a null callback leaves
 * it unanswered, so the action takes its timeout path. Results are read from task variables such
 * as %errmsg and the action's own output variables. The keyboard and navigation bar tests also
 * check the secure settings the actions write, after the permission to write them is granted.
 */
package com.fenvolia.taskerm.action.input;

import static com.fenvolia.taskerm.action.TaskScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.inputmethodservice.InputMethodService;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.text.InputType;
import android.widget.EditText;

import androidx.biometric.BiometricPrompt;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.action.TaskScreens;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.keyboard.KeyboardService;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Task;

/** The input actions, edited in ActionEdit and run from a task, the user answering their screens. */
@RunWith(RobolectricTestRunner.class)
public class InputActionsTest {
    @Test
    public void authenticationDialogWritesItsResultAndEndsAfterTheAttemptsOrTheTimeout() throws Exception {
        // The enrolled name is what counts as recognised: typing thumb passes, while index and
        // ring fail.
        BiometricPrompt.enroll(ActionRuns.app(), "thumb");
        Action auth = ActionRuns.edit(314, editor -> {
            editor.spinners[0].setSelection(AuthType.Biometric.ordinal());
            // Idling lets the editor finish reacting to the new auth type before the remaining
            // fields are set.
            ShadowLooper.idleMainLooper();
            editor.argEdits[1].setText("Unlock");
            // At 1 on this slider the failure message, after two wrong answers, reports 2
            // attempts.
            editor.seekBars[5].setProgress(1);
            editor.argEdits[6].setText("%authed");
            // At 0 on this slider the unanswered run below times out after 5 seconds.
            editor.seekBars[7].setProgress(0);
            AeSteps.up(editor); // the tip on local variables, then saved
        });
        // Typing the enrolled name into the prompt answers it as a match.
        Task task = TaskScreens.run(dialog -> type(dialog, "thumb"), auth);
        assertNull(task.getVar("%errmsg"));
        assertEquals("true", task.getVar("%authed"));

        // The looper is idled between the two answers so the first failure is handled before the
        // second attempt.
        task = TaskScreens.run(dialog -> {
            type(dialog, "index");
            ShadowLooper.idleMainLooper();
            type(dialog, "ring");
        }, auth);
        assertEquals("Not recognized after 2 attempts", task.getVar("%errmsg"));
        // The output variable is written as false on failure as well as being set to true on
        // success.
        assertEquals("false", task.getVar("%authed"));

        // With no answer the prompt ends by its timeout.
        assertEquals("Timed out after 5 seconds", TaskScreens.run(null, auth).getVar("%errmsg"));
        // Switching to device credentials on a device with none set fails before any prompt is
        // answered.
        auth.setArg(0, AuthType.Credentials.ordinal());
        assertEquals("No device credential set", TaskScreens.run(null, auth).getVar("%errmsg"));
    }

    @Test
    public void dialogInputGivesTheTextOrCancelledOrTimesOut() throws Exception {
        Action input = ActionRuns.edit(360, editor -> {
            editor.argEdits[1].setText("Name");
            // Arg 3 is the text the field starts with, checked through the shown field below.
            editor.argEdits[3].setText("Ann");
            // At 0 this slider gives the 5 second timeout checked at the end.
            editor.seekBars[4].setProgress(0);
            // The pick button of arg 5 lists input types; choosing Phone Number stores
            // TYPE_CLASS_PHONE as a decimal string.
            editor.argPickButtons[5].performClick();
            ShadowLooper.idleMainLooper();
            AeSteps.clickRow(ShadowDialog.getLatestDialog(), "Phone Number");
        });
        assertEquals(String.valueOf(InputType.TYPE_CLASS_PHONE), input.getStringArg(5).getValue());
        // A one-element array lets the callback hand back what the dialog showed.
        String[] shown = new String[1];
        Task task = TaskScreens.run(dialog -> {
            EditText field = AeSteps.find(dialog.getWindow().getDecorView(), EditText.class);
            shown[0] = field.getText() + " " + field.getInputType();
            type(dialog, "Bob");
        }, input);
        assertEquals("Ann " + InputType.TYPE_CLASS_PHONE, shown[0]);
        assertEquals("Bob", task.getVar("%di_input"));

        // The negative button ends the action as Cancelled.
        task = TaskScreens.run(dialog -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(), input);
        assertEquals("Cancelled", task.getVar("%errmsg"));
        // Only the timeout's length is checked in the message.
        assertTrue(TaskScreens.run(null, input).getVar("%errmsg").contains("5 seconds"));
    }

    @Test
    public void getVoiceGivesWhatTheRecogniserHeard() throws Exception {
        Action voice = ActionRuns.edit(903, editor -> {
            // Arg 0 becomes the dialog title the test reads back.
            editor.argEdits[0].setText("Say it");
            // At 0 this slider gives the 3 seconds named in the timeout message.
            editor.seekBars[4].setProgress(0);
        });
        String[] prompt = new String[1];
        Task task = TaskScreens.run(dialog -> {
            prompt[0] = String.valueOf(shadowOf(dialog).getTitle());
            // The typed text is what the action reports as heard, in %gv_heard1.
            type(dialog, "lights on");
        }, voice);
        assertEquals("Say it", prompt[0]);
        assertEquals("lights on", task.getVar("%gv_heard1"));
        assertEquals("Cancelled", TaskScreens.run(Dialog::cancel, voice).getVar("%errmsg"));
        assertEquals("Nothing heard in 3 seconds", TaskScreens.run(null, voice).getVar("%errmsg"));
    }

    @Test
    public void inputMethodSelectShowsThePickerFromAScreenOfItsOwn() throws Exception {
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // A null answer leaves the started screen alone; the TaskScreens object records the
        // intents started while the task ran.
        TaskScreens screens = new TaskScreens(null);
        Task task = ActionRuns.run(screens, ActionRuns.edit(804, editor -> { }));
        assertNull(task.getVar("%errmsg"));
        // The picker is shown from the app's own generic activity, started as the first screen.
        assertEquals(ActivityGenericAction.class.getName(), screens.started.get(0).getComponent().getClassName());
    }

    @Test
    public void keyboardTypesThroughTheAppKeyboardAndPutsTheOldOneBack() throws Exception {
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        ContentResolver settings = ActionRuns.app().getContentResolver();
        // A different keyboard is made the default first so the test can see it restored
        // afterwards.
        Settings.Secure.putString(settings, Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keys/.Ime");
        Action keyboard = ActionRuns.edit(328, editor -> {
            // The line break does not reach the field: the typed result is Hellothere.
            editor.argEdits[1].setText("Hello\nthere");
            editor.seekBars[2].setProgress(0);
        });
        // the field in front has the focus: the system has the app's keyboard bound to it, to be used once chosen
        EditText field = new EditText(ActionRuns.app());
        // The app's keyboard service is created and bound to an input connection from the field,
        // so text it commits lands in that field.
        ServiceController<KeyboardService> ime = Robolectric.buildService(KeyboardService.class).create();
        ((InputMethodService.InputMethodImpl) ime.get().onCreateInputMethodInterface())
                .bindInput(new InputBinding(field.onCreateInputConnection(new EditorInfo()), null, 0, 0));
        Task task = ActionRuns.run(keyboard);
        assertEquals("Hellothere", field.getText().toString());
        // The keyboard that was default before the run is given back in %kb_previous_keyboard and
        // put back as default.
        assertEquals("com.example.keys/.Ime", task.getVar("%kb_previous_keyboard"));
        assertEquals("com.example.keys/.Ime", Settings.Secure.getString(settings, Settings.Secure.DEFAULT_INPUT_METHOD));
        String ours = new ComponentName(ActionRuns.app(), KeyboardService.class).flattenToShortString();
        // After the run the enabled input methods setting holds exactly the app's keyboard, in
        // short component form.
        assertEquals(ours, Settings.Secure.getString(settings, Settings.Secure.ENABLED_INPUT_METHODS));

        // With the service destroyed no keyboard is bound, and the run reports that none came up.
        ime.destroy();
        assertEquals("The keyboard didn't come up: is a text field focused?", ActionRuns.run(keyboard).getVar("%errmsg"));
    }

    @Test
    public void navigationBarAppliesTheButtonsThenGivesItsAndroid10Error() throws Exception {
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // The buttons typed in arg 1 become the middle group of the nav bar setting, between fixed
        // left and right groups.
        Task task = ActionRuns.run(ActionRuns.edit(329, editor -> editor.argEdits[1].setText("back,home")));
        assertEquals("left[.5W],back[1WC];back,home;recent[1WC],right[.5W]", Settings.Secure.getString(ActionRuns.app().getContentResolver(), "sysui_nav_bar"));
        // The setting is written and the run still ends with the Android 10+ error.
        assertTrue(task.getVar("%errmsg").startsWith("Unfortunately Android 10+ doesn't support this feature anymore"));
    }
}
