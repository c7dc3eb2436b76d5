/*
 * Tests the event editor as the profile screen drives it: EventsHarness starts the main screen,
 * adds an event context, and opens the editor. The started array is filled by the harness with the
 * intent that opened the editor, and the tests pass started[0] back when they deliver the editor's
 * result to h.main, which is how a finished edit reaches the stored profile. Other checks cover
 * argument pickers, refused input, accessibility and permission prompts, and help.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventEditTest {
    private final EventsHarness h = new EventsHarness();
    private final Intent[] started = new Intent[1];

    @After
    public void close() {
        h.close();
    }

    /**
     * Opens the editor for a new event and picks type from the type dialog by its row text.
     */
    private EventEdit openNew(String type) {
        h.start();
        h.addContext(ProfileContext.EVENT);
        EventEdit edit = h.open(EventEdit.class, started);
        EventsHarness.clickDialogRow(type);
        return edit;
    }

    /** The first activity the screen started since the last call. */
    private static Intent nextStarted(Activity screen) {
        // Drains the rest of the queue after taking the first entry, so the next call sees only
        // activities started after this one.
        Intent first = shadowOf(screen).getNextStartedActivity();
        while (shadowOf(screen).getNextStartedActivity() != null)
            ;
        return first;
    }

    @Test
    public void eventIsSavedShownOnItsRowAndEditedAgain() {
        // Granting the permission in advance keeps a permission request from stopping the flow
        // before the arguments are filled in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        h.start();
        Task task = h.storeTask("%Car", "%bt_name");
        Profile profile = h.addEventProfile("Bluetooth Connected/Disconnected", e -> {
            e.valueEdits[1].setText("Car*");
            ((Spinner) e.findViewById(R.id.priority_spinner)).setSelection(3);
            ((CheckBox) e.findViewById(R.id.abort_checkbox)).setChecked(true);
        }, task);
        TaskerEvent event = (TaskerEvent) profile.getContext(ProfileContext.EVENT);
        assertEquals(2080, event.getCode());
        assertEquals("Car*", event.getStringArg(1).getValue());
        assertEquals(3, event.getPriority());
        assertTrue(event.getAbort());
        assertEquals(task.getId(), profile.getTaskId(Profile.ENTER));

        // The row text is read after the main looper idles, so the saved event has been shown on
        // its row.
        EventsHarness.idle();
        TextView shown = (TextView) h.main.findViewById(R.id.context_text_one);
        assertEquals("Bluetooth Connected/Disconnected (Car*)", shown.getText().toString());
        h.main.findViewById(R.id.context_layout_one).performClick();
        EventEdit again = h.open(EventEdit.class, started);
        assertEquals("Car*", again.valueEdits[1].getText().toString());
        assertEquals(3, ((Spinner) again.findViewById(R.id.priority_spinner)).getSelectedItemPosition());
        again.valueEdits[1].setText("Van*");
        // back saves the edit and delivers it to the main screen through started[0], so the
        // reopened profile shows the new value.
        h.back(again, started[0]);
        assertEquals("Van*", ((TaskerEvent) h.lastProfile().getContext(ProfileContext.EVENT)).getStringArg(1).getValue());
        EventsHarness.idle();
        assertEquals("Bluetooth Connected/Disconnected (Van*)", ((TextView) h.main.findViewById(R.id.context_text_one)).getText().toString());
    }

    @Test
    public void appAndVariablePickersFillTheirRow() {
        VarNameUtil.setValue(h.app, "%Home", "here", "test");
        EventEdit edit = openNew("App Changed");
        // Clears the starts made while the editor opened, so the next nextStarted returns the
        // picker's start.
        nextStarted(edit);
        edit.chooseButtons[1].performClick();
        EventsHarness.idle();
        // The picker runs in a host activity, which in turn starts AppSelect for a result; the
        // chosen app goes back under the "ssc" extra.
        ActivityGenericAction host = Robolectric.buildActivity(ActivityGenericAction.class, nextStarted(edit)).setup().get();
        EventsHarness.idle();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AppSelect.class.getName(), pick.intent.getComponent().getClassName());
        AppArgs chosen = new AppArgs();
        chosen.add("com.example.maps", null, "Maps");
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("ssc", chosen.pack().toBundle()));
        EventsHarness.idle();
        assertEquals("com.example.maps", edit.valueEdits[1].getText().toString());

        // The field is emptied first, so the check after the dialog shows only the chosen
        // variable.
        edit.valueEdits[1].setText("");
        edit.varButtons[1].performClick();
        EventsHarness.clickDialogRow("%Home");
        assertEquals("%Home", edit.valueEdits[1].getText().toString());
    }

    @Test
    public void badArgumentShowsItsMessageAndCancelSavesNothing() {
        // With every input of this type left empty, back is refused: the editor stays open and the
        // toast names the rule.
        EventEdit edit = openNew("Logcat Entry");
        edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        EventsHarness.idle();
        assertFalse(edit.isFinishing());
        assertEquals(h.app.getString(R.string.at_least_one_input_not_empty_logcat_entry), ShadowToast.getTextOfLatestToast());

        shadowOf(edit).clickMenuItem(HasArgsEdit.MENU_CANCEL);
        assertTrue(edit.isFinishing());
        // The cancelled result is delivered like a saved one, and no profile is expected to be
        // created.
        shadowOf(h.main).receiveResult(started[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        EventsHarness.idle();
        assertTrue(BackupFileStore.get(h.app).getProfileIds().isEmpty());
    }

    @Test
    public void accessibilityIsAskedForBeforeSaving() {
        EventEdit edit = openNew("Fingerprint Gesture");
        // Checking box 1 makes back ask about accessibility before saving.
        edit.checkBoxes[1].setChecked(true);
        h.back(edit, started[0]);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        nextStarted(edit);
        // The positive button opens the accessibility settings and leaves the editor open; the
        // negative button on the second try saves and finishes.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EventsHarness.idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(edit).getAction());
        assertFalse(edit.isFinishing());

        h.back(edit, started[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        EventsHarness.idle();
        assertTrue(edit.isFinishing());
        shadowOf(h.main).receiveResult(started[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        EventsHarness.idle();
        assertEquals(2087, ((TaskerEvent) h.lastProfile().getContext(ProfileContext.EVENT)).getCode());
    }

    @Test
    public void refusedPermissionChoosesTheTypeAgain() {
        // Registering the permission as dangerous without granting it makes picking the type
        // request it.
        PermissionInfo connect = new PermissionInfo();
        connect.name = Manifest.permission.BLUETOOTH_CONNECT;
        connect.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(connect);
        EventEdit edit = openNew("Bluetooth Connected/Disconnected");
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        android.app.Dialog typeDialog = ShadowDialog.getLatestDialog();

        // A refusal is expected to open a new type dialog rather than keep the earlier one.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        EventsHarness.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TypeDialog);
        assertTrue(ShadowDialog.getLatestDialog() != typeDialog);
    }

    @Test
    public void helpAndTheEventTypesOwnEditorPart() {
        EventEdit edit = openNew("Significant Motion");
        // No significant-motion sensor is present under Robolectric, so picking the type shows
        // this warning.
        assertEquals(h.app.getString(R.string.dc_no_significant_motion_sensor),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        nextStarted(edit);
        // Menu item 7777 is expected to open help whose url extra points at this type's page.
        shadowOf(edit).clickMenuItem(7777);
        assertEquals("help/eh_significant_motion.html", nextStarted(edit).getStringExtra("url"));
    }
}
