/*
 * Holds the Bluetooth steps the runners and the editor share. Runners first call getAdapter, then
 * find to turn a name or address into a device, and when that fails they can call scan, which
 * blocks while a discovery broadcasts the devices it finds. waitFor is the polling loop that both
 * scan and the runners block on. Devices leave as OutputBluetoothDevice through toOutput, while
 * pickBonded serves the editor by filling an argument from a dialog of bonded devices.
 */
package com.fenvolia.taskerm.action.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.util.PermissionArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * What the Bluetooth actions share: the adapter, finding a device by name or address, scanning
 * and waiting for a device's state to change.
 */
final class BluetoothDevices {
    private BluetoothDevices() {
    }

    /**
     * The usable adapter, or null with the reason in error[0].
     */
    static BluetoothAdapter getAdapter(Context context, String[] error) {
        // A missing BluetoothManager service and a missing adapter are both reported as no
        // Bluetooth, which is separate from Bluetooth being switched off.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            error[0] = "This device has no Bluetooth";
            return null;
        }
        if (!adapter.isEnabled()) {
            error[0] = "Bluetooth is off";
            return null;
        }
        return adapter;
    }

    /**
     * The bonded device with that name or address, else the device at that address; null when
     * it is neither.
     */
    static BluetoothDevice find(BluetoothAdapter adapter, String nameOrAddress) {
        // Bonded devices are matched first, by address or name and ignoring case, and the first
        // match wins if two share a name.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (nameOrAddress.equalsIgnoreCase(device.getAddress()) || nameOrAddress.equalsIgnoreCase(device.getName())) {
                return device;
            }
        }
        // Upper-casing lets checkBluetoothAddress accept lower-case input, so "aa:bb:cc:dd:ee:ff"
        // becomes a valid address. getRemoteDevice then returns a device object for it even if no
        // such device is in range.
        String address = nameOrAddress.toUpperCase(Locale.US);
        return BluetoothAdapter.checkBluetoothAddress(address) ? adapter.getRemoteDevice(address) : null;
    }

    static OutputBluetoothDevice toOutput(BluetoothDevice device, String name) {
        // The device's own name wins. name is only the fallback, and it may be null.
        return new OutputBluetoothDevice(device.getName() != null ? device.getName() : name, device.getAddress(), device.isConnected());
    }

    /**
     * Discovers devices in range for up to seconds, by address. With a wanted name or address the
     * scan stops as soon as that device is found. Null when the scan couldn't start.
     */
    static Map<String, OutputBluetoothDevice> scan(Context context, BluetoothAdapter adapter, int seconds, String wanted) {
        // found and finished are shared between the receiver's handler thread and the waiting
        // caller, so every access to either one holds the lock on found.
        Map<String, OutputBluetoothDevice> found = new LinkedHashMap<>();
        boolean[] finished = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (found) {
                    // Discovery finishing ends the wait even if the wanted device was never seen.
                    if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                        finished[0] = true;
                        return;
                    }
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        OutputBluetoothDevice output = toOutput(device, intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                        // Keyed by address, so a device reported twice keeps only its latest
                        // details but stays in the position where it was first found.
                        found.put(device.getAddress(), output);
                        if (wanted != null && (wanted.equalsIgnoreCase(output.getAddress()) || wanted.equalsIgnoreCase(output.getName()))) {
                            finished[0] = true;
                        }
                    }
                }
            }
        };
        // Broadcasts are delivered on this separate thread, so the receiver can run while the
        // calling thread is blocked in waitFor.
        HandlerThread thread = new HandlerThread("BluetoothScan");
        thread.start();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        Handler handler = new Handler(thread.getLooper());
        // API level 33 adds the export flag argument, and RECEIVER_EXPORTED lets the system's
        // Bluetooth broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, handler);
        }
        try {
            // When discovery can't start, null is returned, and the finally block still
            // unregisters the receiver and stops the thread.
            if (!adapter.startDiscovery()) {
                return null;
            }
            waitFor(() -> {
                synchronized (found) {
                    return finished[0];
                }
            }, seconds);
            // Cancelling stops discovery that is still running after a timeout or an early match.
            adapter.cancelDiscovery();
        } finally {
            context.unregisterReceiver(receiver);
            thread.quitSafely();
        }
        synchronized (found) {
            // Returns a copy taken under the lock, so the caller gets a map that the receiver no
            // longer writes to.
            return new LinkedHashMap<>(found);
        }
    }

    /**
     * Checks the condition every 200 ms until it holds or the seconds are over; its last answer.
     */
    static boolean waitFor(Function0<Boolean> condition, int seconds) {
        // seconds * 1000000000L is computed in long, so large values don't overflow int. With 0
        // seconds the condition is checked only once, and with 5 seconds it is checked about 26
        // times.
        long end = System.nanoTime() + seconds * 1000000000L;
        while (!condition.invoke()) {
            if (System.nanoTime() >= end) {
                return false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and returns one last check of the
                // condition instead of throwing.
                Thread.currentThread().interrupt();
                return condition.invoke();
            }
        }
        return true;
    }

    /**
     * In the editor: lets the user pick one of the bonded devices (asking for the Bluetooth
     * permission first) and puts its name into argument argNo.
     */
    static void pickBonded(ConfigurableActionHelper<?> helper, int argNo) {
        ActionEdit edit = helper.getActionEdit();
        // The list is built inside the callback, so it runs only after the Bluetooth permissions
        // are granted.
        edit.helper.runWithPermissions(new PermissionArgs(edit, 0, PermissionArgs.getBtPermissions()), () -> {
            BluetoothManager manager = (BluetoothManager) edit.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            List<String> names = new ArrayList<>();
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    // A device without a name is offered by its address, which find also accepts
                    // later.
                    names.add(device.getName() != null ? device.getName() : device.getAddress());
                }
            }
            // Bluetooth being off and having no bonded devices both end in the same warning, and
            // no dialog is shown.
            if (names.isEmpty()) {
                Storage.showWarning(edit, R.string.f_no_bonded_bluetooth_devices);
                return;
            }
            helper.subscribeWithActionEdit(DialogsKt.showSelectionDialog(new SelectionDialogArgs<>(edit, R.string.pl_device, names, true, null, true)), result -> {
                // Cancelling the dialog leaves the argument unchanged.
                if (result.getSelected() != null) {
                    helper.setArgument(argNo, result.getSelected());
                }
            });
        });
    }
}
