/*
 * Checks that an ACL-connected broadcast fires a "Bluetooth Connected/Disconnected" profile, whose
 * task copies %bt_name into a global. BLUETOOTH_CONNECT is granted before the harness starts.
 */
package com.fenvolia.taskerm.event.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvevio.yamus.autoplay.clone.EventsHarness;

@RunWith(RobolectricTestRunner.class)
public class BtConnectDisconnectEventTest {
    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        h.close();
    }

    @Test
    public void deviceConnectingRunsTheTask() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        h.start();
        // "Car*" must match the device named "CarKit", so * stands for the rest of the name.
        h.addEventProfile("Bluetooth Connected/Disconnected", e -> e.valueEdits[1].setText("Car*"), h.storeTask("%Device", "%bt_name"));
        h.monitorOn();

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The name is set on the shadow so the monitor reads it from the device in the broadcast
        // extra.
        shadowOf(device).setName("CarKit");
        h.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(EventsHarness.runTasks());
        assertEquals("CarKit", EventsHarness.global("%Device"));
    }
}
