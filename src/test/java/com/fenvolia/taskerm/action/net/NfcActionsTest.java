/*
 * Drives NFC actions through ActionRuns under Robolectric. An NFC Tag action is built either in
 * ActionEdit or directly from its arguments, then run as a task. Its write lands on a StandInTag
 * that holdTag hands to the activity the action starts, once that activity has put the adapter in
 * reader mode. Each test starts from the adapter state set in nfcOn, and the error test switches
 * the adapter off only for its last run, after the runs that need a tag.
 */
package com.fenvolia.taskerm.action.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.nfc.StandInTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Task;

/** NFC Tag writing to StandInTag held to Robolectric's NFC adapter, and NFC Status. */
@RunWith(RobolectricTestRunner.class)
public class NfcActionsTest {
    /**
     * Action codes for the two actions under test; every Action and ActionRuns.edit call here
     * picks its action by one of these.
     */
    private static final int NFC_TAG = 330, NFC_STATUS = 317;
    /**
     * Default adapter for the app context, kept so tests can switch it off and read back whether
     * it is enabled.
     */
    private NfcAdapter adapter;

    @Before
    public void nfcOn() {
        // Hardware flag, system feature, permissions and an enabled adapter together give every
        // test a device with working NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(ActionRuns.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.NFC, Manifest.permission.WRITE_SECURE_SETTINGS);
        adapter = NfcAdapter.getDefaultAdapter(ActionRuns.app());
        shadowOf(adapter).setEnabled(true);
    }

    /** While the task runs: opens the screen the action starts and holds the tag to it once it reads tags. */
    private static Runnable holdTag(StandInTag tag) {
        // One-element arrays carry state across calls of the returned runnable, since a lambda can
        // only capture effectively final locals.
        ActivityGenericAction[] screen = new ActivityGenericAction[1];
        boolean[] held = new boolean[1];
        return () -> {
            // Each call takes the next started activity, and a screen is built only when it is
            // ActivityGenericAction, so other started activities are consumed and ignored.
            Intent started = shadowOf(ActionRuns.app()).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(ActivityGenericAction.class.getName())) {
                screen[0] = Robolectric.buildActivity(ActivityGenericAction.class, started).setup().get();
            }
            // The tag is dispatched only after the screen has entered reader mode, and held limits
            // it to one dispatch however often the runnable is called.
            if (screen[0] != null && !held[0] && shadowOf(NfcAdapter.getDefaultAdapter(screen[0])).isInReaderMode()) {
                held[0] = true;
                shadowOf(NfcAdapter.getDefaultAdapter(screen[0])).dispatchTagDiscovered(tag.toTag());
            }
        };
    }

    /**
     * Arg 1 carries the payload and arg 2 the record type; a null type gives a text record, as
     * textAndApplicationRecords checks.
     */
    private static Action write(String payload, String type) {
        Action action = new Action(NFC_TAG);
        action.setArg(1, payload);
        action.setArg(2, type);
        return action;
    }

    @Test
    public void uriChosenInActionEditIsWrittenToTheTagHeld() throws Exception {
        Action action = ActionRuns.edit(NFC_TAG, editor -> {
            editor.argPickButtons[2].performClick();
            ShadowLooper.idleMainLooper();
            ListView types = AeSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            // Offered in label order: Application, Text, Uri.
            types.performItemClick(null, 2, 2);
            ShadowLooper.idleMainLooper();
            // The picked label is written into arg 2's field as shown in the list.
            assertEquals("Uri", editor.argEdits[2].getText().toString());
            editor.argPickButtons[1].performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            // The spaces around the address are dropped before it reaches arg 1's field, as the
            // assertion below checks.
            AeSteps.find(input.getWindow().getDecorView(), EditText.class).setText(" https://example.com/x ");
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("https://example.com/x", editor.argEdits[1].getText().toString());
        });
        // The tag already holds a text record, so the checks below show that the write replaced
        // it. Its id bytes 0xab, 0x01 come back as %nfc_id "ab01" in lower-case hex.
        StandInTag tag = new StandInTag(new byte[]{(byte) 0xab, 1}, new NdefMessage(NdefRecord.createTextRecord("en", "old")), 200);

        // holdTag's runnable opens the action's screen and taps the tag while the task runs.
        Task task = ActionRuns.run(holdTag(tag), action);

        // A null %errmsg means the write finished without error.
        assertNull(task.getVar("%errmsg"));
        assertEquals("https://example.com/x", tag.getMessage().getRecords()[0].toUri().toString());
        assertEquals("ab01", task.getVar("%nfc_id"));
        assertEquals("https://example.com/x", task.getVar("%nfc_content"));
    }

    @Test
    public void textAndApplicationRecords() throws Exception {
        StandInTag tag = new StandInTag(new byte[]{2}, null, 200);
        // With no type the payload becomes a well-known text record, and %nfc_content reads back
        // the written text.
        assertEquals("hello tag", ActionRuns.run(holdTag(tag), write("hello tag", null)).getVar("%nfc_content"));
        assertEquals(NdefRecord.TNF_WELL_KNOWN, tag.getMessage().getRecords()[0].getTnf());

        // Writing to the same tag again replaces the text record, so record 0 is now the
        // application record.
        ActionRuns.run(holdTag(tag), write("com.example.app", "application"));
        assertEquals(NdefRecord.createApplicationRecord("com.example.app"), tag.getMessage().getRecords()[0]);
    }

    @Test
    public void errorsEndInTheirOwnMessages() throws Exception {
        StandInTag small = new StandInTag(new byte[]{3}, null, 10);
        // A 10-byte tag cannot take the 15-character text once its NDEF record framing is added,
        // so the run ends with both sizes in the message.
        assertEquals("The tag holds 10 bytes, the payload needs 22", ActionRuns.run(holdTag(small), write("a text too long", null)).getVar("%errmsg"));
        StandInTag locked = new StandInTag(new byte[]{4}, null, 200);
        // Makes the tag read-only, so the next write reports that instead of writing.
        locked.ndefMakeReadOnly(1);
        assertEquals("The tag is read-only", ActionRuns.run(holdTag(locked), write("x", null)).getVar("%errmsg"));
        // Neither of these runs gets a tag runnable: an empty payload and a switched-off adapter
        // both end the action before a tag is needed.
        assertEquals("Nothing to write", ActionRuns.run(write(null, null)).getVar("%errmsg"));
        shadowOf(adapter).setEnabled(false);
        assertEquals("NFC is off", ActionRuns.run(write("x", null)).getVar("%errmsg"));
    }

    @Test
    public void statusTurnsNfcOffAndOn() throws Exception {
        // An action accepted without edits keeps its default first argument, and running it leaves
        // the adapter off; setting arg 0 to true turns it back on.
        Action off = ActionRuns.edit(NFC_STATUS, editor -> { });
        ActionRuns.run(off);
        assertFalse(adapter.isEnabled());
        Action on = new Action(NFC_STATUS);
        on.setArg(0, true);
        ActionRuns.run(on);
        assertTrue(adapter.isEnabled());
    }
}
