/*
 * Drives the action editor under Robolectric and checks what its list dialogs write into an
 * argument field. The shared choose helper clicks the row matching a string resource in the dialog
 * now showing. Each test opens a new task's editor with one action added and clicks one argument's
 * pick button. It then picks rows in order and reads that argument's text.
 */
package com.fenvolia.taskerm.dialog;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.R;

/** The list dialogs the action editor's parts offer: input-type choices and named choices. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Action codes handed to AeSteps.addAction to choose which action the editor shows.
     */
    private static final int DIALOG_INPUT = 360, GET_LOCATION = 366;

    /**
     * Compares each adapter item's string form with the resolved label and clicks the first match.
     * It then idles the main looper so the next dialog or the field update is in place before the
     * caller goes on. If no row matches, the test fails with the label's text.
     */
    private static void choose(int labelRes) {
        AlertDialog dialog = awaitDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (app().getString(labelRes).equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no choice " + app().getString(labelRes));
    }

    @Test
    public void dialogInputBuildsItsInputTypeFromTheChoices() {
        ActionEdit editor = AeSteps.addAction(AeSteps.openTaskEditor(-1), DIALOG_INPUT);
        editor.argPickButtons[5].performClick();
        choose(R.string.pl_number);
        choose(R.string.pl_signed);
        choose(R.string.pl_password);
        // The choices are ORed into one number and written as decimal: 2 | 0x1000 | 0x10 gives
        // "4114".
        assertEquals(String.valueOf(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD),
                editor.argEdits[5].getText().toString());

        // A second pass must replace the earlier value, not add to it: 1 | 0x20 | 0x2000 gives
        // "8225" alone.
        editor.argPickButtons[5].performClick();
        choose(R.string.pl_text);
        choose(R.string.pl_email_address);
        choose(R.string.pl_caps_words);
        assertEquals(String.valueOf(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS),
                editor.argEdits[5].getText().toString());
    }

    @Test
    public void getLocationListsTheComparisonsByName() {
        ActionEdit editor = AeSteps.addAction(AeSteps.openTaskEditor(-1), GET_LOCATION);
        editor.argPickButtons[3].performClick();
        choose(R.string.pl_less_than);
        // After the comparison is picked, a second dialog with a text field asks for the value.
        AlertDialog value = awaitDialog();
        ((EditText) AeSteps.find(value.getWindow().getDecorView(), EditText.class)).setText("5");
        press(DialogInterface.BUTTON_POSITIVE);
        // The field may be filled only after the value dialog closes, so it is polled until it is
        // non-empty.
        waitFor("the speed", () -> editor.argEdits[3].getText().length() > 0);
        // The field must parse to exactly 1000005 (delta 0) after picking the comparison and
        // entering 5.
        assertEquals(1000005.0, Double.parseDouble(editor.argEdits[3].getText().toString()), 0);
    }
}
