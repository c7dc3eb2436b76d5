/*
 * Runs the Bluetooth Connection and Bluetooth Info actions on Robolectric's adapter. Set-up grants
 * the connect and scan permissions, enables the adapter and makes one device named Speaker the
 * only bonded device. Each test builds its action either in the editor or through action(), runs
 * it with ActionRuns, and reads the %bt_ variables or %errmsg. One test installs a shadow whose
 * disconnect() really drops the link. The scan test keeps a StandInBluetoothPeer running around
 * its runs and stops it in a finally block.
 */
package com.fenvolia.taskerm.action.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.fenvolia.taskerm.action.ActionRuns;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Task;

/** Bluetooth Connection and Bluetooth Info on Robolectric's adapter, a peer in range through StandInBluetoothPeer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActionsTest {
    /**
     * Action codes of Bluetooth Connection and Bluetooth Info.
     */
    private static final int CONNECTION = 340, INFO = 358;
    /**
     * SPEAKER is bonded in set-up. PEER is never bonded there, and only bonding or the peer object
     * started in the scan test makes it reachable.
     */
    private static final String SPEAKER = "00:11:22:33:44:55", PEER = "AA:BB:CC:DD:EE:FF";
    private BluetoothAdapter adapter;
    private BluetoothDevice speaker;

    @Before
    public void bondedSpeaker() {
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) ActionRuns.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        speaker = adapter.getRemoteDevice(SPEAKER);
        shadowOf(speaker).setName("Speaker");
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set holds only the speaker, so the editor's picker and the Bonded info list
        // each have exactly one entry.
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
    }

    /**
     * Arg 1 is the operation or info type, given as an enum ordinal, and arg 2 is the device, by
     * name or address, or null when none is needed.
     */
    private static Action action(int code, int what, String device) {
        Action action = new Action(code);
        action.setArg(1, what);
        action.setArg(2, device);
        action.setArg(3, 1);
        return action;
    }

    @Test
    public void connectionPicksABondedDeviceInActionEditAndConnectsIt() throws Exception {
        Action connect = ActionRuns.edit(CONNECTION, editor -> {
            editor.argPickButtons[2].performClick();
            // Clicking the pick button posts the dialog, so the main looper is idled before the
            // dialog is read.
            ShadowLooper.idleMainLooper();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView devices = AeSteps.find(picker.getWindow().getDecorView(), ListView.class);
            assertEquals("Speaker", devices.getAdapter().getItem(0));
            // Picking row 0 fills arg 2 with the device name, not its address.
            devices.performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            assertEquals("Speaker", editor.argEdits[2].getText().toString());
            // Unbond hides row 3. The spinner is then set back to Connect, so the saved action
            // connects.
            editor.spinners[1].setSelection(BluetoothBondAction.Unbond.ordinal());
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, editor.argRows[3].getVisibility());
            editor.spinners[1].setSelection(BluetoothBondAction.Connect.ordinal());
        });

        Task task = ActionRuns.run(connect);

        assertNull(task.getVar("%errmsg"));
        // Exactly one connect call reached the device.
        assertEquals(1, shadowOf(speaker).getConnectCount());
        assertEquals("true Speaker " + SPEAKER, task.getVar("%bt_connected") + " " + task.getVar("%bt_name") + " " + task.getVar("%bt_address"));
    }

    /** Robolectric's device has no disconnect(): this one's link goes down as asked. */
    @Implements(BluetoothDevice.class)
    public static class DisconnectingDevice extends ShadowBluetoothDevice {
        @Implementation
        protected int disconnect() {
            setConnected(false);
            return BluetoothStatusCodes.SUCCESS;
        }
    }

    @Test
    @Config(shadows = DisconnectingDevice.class)
    public void disconnectBondAndUnbondWhenThePeerAgrees() throws Exception {
        shadowOf(speaker).setConnected(true);
        // The action reports false, and the device's own link really went down.
        assertEquals("false", ActionRuns.run(action(CONNECTION, BluetoothBondAction.Disconnect.ordinal(), "Speaker")).getVar("%bt_connected"));
        assertEquals(false, speaker.isConnected());
        BluetoothDevice peer = adapter.getRemoteDevice(PEER);
        // Without a created bond, bonding fails with "Couldn't start bonding", as the error test
        // shows.
        shadowOf(peer).setCreatedBond(true);

        // The address is given in lower case, yet it still matches, and %bt_address comes back in
        // the adapter's upper-case form.
        Task task = ActionRuns.run(action(CONNECTION, BluetoothBondAction.Bond.ordinal(), PEER.toLowerCase()));

        assertEquals(PEER, task.getVar("%bt_address"));
        assertEquals(BluetoothDevice.BOND_BONDED, peer.getBondState());
        ActionRuns.run(action(CONNECTION, BluetoothBondAction.Unbond.ordinal(), PEER));
        assertEquals(BluetoothDevice.BOND_NONE, peer.getBondState());
    }

    @Test
    public void infoEditedInActionEditGivesTheBondedDevices() throws Exception {
        Action info = ActionRuns.edit(INFO, editor -> {
            // The Bonded type hides rows 2 and 3, since it needs no device.
            editor.spinners[1].setSelection(BluetoothInfoType.Bonded.ordinal());
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, editor.argRows[2].getVisibility());
            assertEquals(View.GONE, editor.argRows[3].getVisibility());
        });

        Task task = ActionRuns.run(info);

        // Bonded results are numbered from 1. The speaker is bonded but not connected, hence
        // false.
        assertEquals("Speaker " + SPEAKER + " false", task.getVar("%bt_name1") + " " + task.getVar("%bt_address1") + " " + task.getVar("%bt_connected1"));
        assertNull(task.getVar("%bt_name2"));
    }

    @Test
    public void scanAndDeviceFindThePeerInRange() throws Exception {
        StandInBluetoothPeer peer = new StandInBluetoothPeer(ActionRuns.app(), PEER, "Peer");
        // The peer runs only for the runs inside the try, and finally stops it even when an
        // assertion fails.
        peer.start();
        try {
            Task scan = ActionRuns.run(action(INFO, BluetoothInfoType.Scan.ordinal(), null));
            assertEquals("Peer " + PEER, scan.getVar("%bt_name1") + " " + scan.getVar("%bt_address1"));
            // The lookup name "peer" finds the device named "Peer", so the match ignores case.
            assertEquals(PEER, ActionRuns.run(action(INFO, BluetoothInfoType.Device.ordinal(), "peer")).getVar("%bt_address"));
            assertEquals("No Bluetooth device Ghost found", ActionRuns.run(action(INFO, BluetoothInfoType.Device.ordinal(), "Ghost")).getVar("%errmsg"));
        } finally {
            peer.stop();
        }
        // Once the scans are over, discovery is no longer running.
        assertEquals(false, adapter.isDiscovering());
    }

    @Test
    public void errorsEndInTheirOwnMessages() throws Exception {
        // Connection's unknown-device message lacks the word "found" that Info's message uses.
        assertEquals("No Bluetooth device Ghost", ActionRuns.run(action(CONNECTION, 0, "Ghost")).getVar("%errmsg"));
        shadowOf(speaker).setConnected(true);
        // The speaker is connected, but this test has no DisconnectingDevice shadow, so the
        // disconnect fails.
        assertEquals("Couldn't disconnect Speaker (error 1)", ActionRuns.run(action(CONNECTION, BluetoothBondAction.Disconnect.ordinal(), "Speaker")).getVar("%errmsg"));
        // PEER here has no created bond, unlike in the bond test.
        assertEquals("Couldn't start bonding with " + PEER, ActionRuns.run(action(CONNECTION, BluetoothBondAction.Bond.ordinal(), PEER)).getVar("%errmsg"));
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, even the Bonded list is refused.
        assertEquals("Bluetooth is off", ActionRuns.run(action(INFO, BluetoothInfoType.Bonded.ordinal(), null)).getVar("%errmsg"));
    }
}
