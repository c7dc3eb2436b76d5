/*
 * Maps one device broadcast to event 2080. It passes the device's name and address both as input
 * for matching and in an OutputBluetoothDevice that also carries a connected flag.
 */
package com.fenvolia.taskerm.event.net;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

/**
 * A Bluetooth device connected or disconnected (ACL broadcasts): the event goes to the running
 * monitor, if a profile wants it.
 */
public final class BroadcastReceiverBluetoothConnection extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A broadcast with no device extra is dropped without triggering.
        if (device == null) {
            return;
        }
        // Any action other than ACL connected counts as a disconnect.
        boolean connected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction());
        String name = device.getName();
        String address = device.getAddress();
        EventBase.trigger$default(EventRegistry.getEvent(2080), context, null, new BtConnectDisconnectInput(null, name, address),
                new OutputBluetoothDevice(name, address, connected), null, null, 48, null);
    }
}
