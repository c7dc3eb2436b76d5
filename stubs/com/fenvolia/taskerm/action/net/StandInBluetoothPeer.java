package com.fenvolia.taskerm.action.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for a remote Bluetooth device in range: while started, it answers every discovery
 * (scan) the adapter runs, as a device in range answers inquiries, with the ACTION_FOUND
 * broadcast the Bluetooth stack sends for it (its device, name and signal strength).
 */
public final class StandInBluetoothPeer {
    private final Context context;
    private final String address;
    private final String name;
    private Thread thread;

    public StandInBluetoothPeer(Context context, String address, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.address = address;
        this.name = name;
    }

    public synchronized void start() {
        if (this.thread != null) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Answered while discovering, not once per start: two scans can follow within a poll.
                if (adapter.isDiscovering()) {
                    BluetoothDevice device = adapter.getRemoteDevice(this.address);
                    this.context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, this.name)
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "StandInBluetoothPeer " + this.address);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public synchronized void stop() {
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }
    }
}
