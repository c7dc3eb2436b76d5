/*
 * Tests the state editor on Main's first context slot, driven through EventsHarness. One test
 * picks a state, fills its argument and the invert box, saves by going back, picks a task from the
 * popup, then checks the stored profile and the text on its row, reopens the row and edits again.
 * The other checks that back with a required argument left empty keeps the editor open with a
 * message, and that cancel leaves the store with no profile.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StateEditTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own harness.
     */
    private final EventsHarness h = new EventsHarness();
    /**
     * One-slot array that h.open fills with the intent Main started the editor with; h.back and
     * receiveResult get started[0] so each answer goes back to that request.
     */
    private final Intent[] started = new Intent[1];

    /**
     * The context slot is added before the editor opens, and the state dialog row is clicked only
     * after the editor is up, because the dialog belongs to the open editor.
     */
    private StateEdit openNew(String state) {
        h.addContext(ProfileContext.STATE_FIRST);
        StateEdit edit = h.open(StateEdit.class, started);
        EventsHarness.clickDialogRow(state);
        return edit;
    }

    private String shownContext() {
        // Drains the main looper first so the row text reflects the result Main has just handled.
        EventsHarness.idle();
        return ((TextView) h.main.findViewById(R.id.context_text_one)).getText().toString();
    }

    @Test
    public void stateIsSavedShownOnItsRowAndEditedAgain() {
        h.start();
        Task task = h.storeTask("%Wifi", "home");
        StateEdit edit = openNew("Wifi Connected");
        edit.argEdits[0].setText("Home");
        ((CheckBox) edit.findViewById(R.id.invert_checkbox)).setChecked(true);
        h.back(edit, started[0]);
        EventsHarness.clickPopup(task.getId());
        Profile profile = h.lastProfile();
        State state = (State) profile.getContext(ProfileContext.STATE_FIRST);
        // The state picked by its label "Wifi Connected" is stored under code 160.
        assertEquals(160, state.getCode());
        assertEquals("Home", state.getStringArg(0).getValue());
        assertTrue(state.isInverted());
        assertEquals(task.getId(), profile.getTaskId(Profile.ENTER));
        // The row text puts "Not" in front when inverted and the argument in parentheses after the
        // state name.
        assertEquals("Not Wifi Connected (Home)", shownContext());

        // Tapping the row opens the editor again on the saved state, so it must show the saved
        // argument and invert box.
        h.main.findViewById(R.id.context_layout_one).performClick();
        StateEdit again = h.open(StateEdit.class, started);
        assertEquals("Home", again.argEdits[0].getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.invert_checkbox)).isChecked());
        again.argEdits[0].setText("Work");
        ((CheckBox) again.findViewById(R.id.invert_checkbox)).setChecked(false);
        h.back(again, started[0]);
        assertEquals("Wifi Connected (Work)", shownContext());
        assertFalse(((State) h.lastProfile().getContext(ProfileContext.STATE_FIRST)).isInverted());
    }

    @Test
    public void badArgumentShowsItsMessageAndCancelSavesNothing() {
        h.start();
        StateEdit edit = openNew("Cell Near");
        // Back with the Cells argument left empty is refused: the editor does not finish and shows
        // the f_need_value message naming the argument.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        assertEquals(h.app.getString(R.string.f_need_value, "Cells"), ShadowToast.getTextOfLatestToast());

        // Cancel finishes the editor; its result is delivered to Main and the looper drained, and
        // the store must still hold no profile.
        shadowOf(edit).clickMenuItem(HasArgsEdit.MENU_CANCEL);
        assertTrue(edit.isFinishing());
        shadowOf(h.main).receiveResult(started[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        EventsHarness.idle();
        assertTrue(BackupFileStore.get(h.app).getProfileIds().isEmpty());
    }
}
