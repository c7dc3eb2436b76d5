/*
 * Carries out one Bluetooth Connection run. It gets the enabled adapter through BluetoothDevices,
 * resolves the named device, checks the Android version, then applies the chosen action and polls
 * with BluetoothDevices.waitFor until the device reaches the wanted state or the timeout runs out.
 * Every failure returns an ErrorResult with a message, and success returns the device through
 * BluetoothDevices.toOutput.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Runs Bluetooth Connection: connects or disconnects the device's profiles, or bonds (pairs) or
 * unbonds it, and waits up to the timeout for the device to get there. Gives the device.
 */
public final class BluetoothConnectionRunner extends Task<BluetoothBondInput> {
    public BluetoothConnectionRunner(ExecuteService service, Action action, Bundle taskVars, BluetoothConnectionAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(BluetoothBondInput input) {
        // One-element array that getAdapter fills with the reason when it returns null.
        String[] error = new String[1];
        BluetoothAdapter adapter = BluetoothDevices.getAdapter(getService(), error);
        if (adapter == null) {
            return new ErrorResult(error[0]);
        }
        String name = input.getDevice();
        if (name == null) {
            return new ErrorResult("No Bluetooth device given");
        }
        BluetoothDevice device = BluetoothDevices.find(adapter, name);
        if (device == null) {
            return new ErrorResult("No Bluetooth device " + name);
        }
        // When the input leaves them unset, the timeout defaults to 60 seconds and the action to
        // Connect.
        int timeout = input.getTimeoutNonNull();
        BluetoothBondAction what = input.getActionNonNull();
        // Connect and Disconnect need API level 33 or higher. This check runs after the device
        // lookup, so on older Android a missing or unknown device is reported first.
        if ((what == BluetoothBondAction.Connect || what == BluetoothBondAction.Disconnect) && Build.VERSION.SDK_INT < 33) {
            return new ErrorResult("Connecting and disconnecting Bluetooth devices needs Android 13 or later");
        }
        switch (what) {
            case Connect:
                // A device that is already connected counts as success without calling connect.
                if (!device.isConnected()) {
                    int code = device.connect();
                    if (code != BluetoothStatusCodes.SUCCESS) {
                        return new ErrorResult("Couldn't connect to " + name + " (error " + code + ")");
                    }
                    // connect() only starts the connection; success waits until isConnected turns
                    // true, checked every 200 ms for up to timeout seconds.
                    if (!BluetoothDevices.waitFor(() -> device.isConnected(), timeout)) {
                        return new ErrorResult(name + " didn't connect within " + timeout + " seconds");
                    }
                }
                break;
            case Disconnect:
                if (device.isConnected()) {
                    int code = device.disconnect();
                    if (code != BluetoothStatusCodes.SUCCESS) {
                        return new ErrorResult("Couldn't disconnect " + name + " (error " + code + ")");
                    }
                    if (!BluetoothDevices.waitFor(() -> !device.isConnected(), timeout)) {
                        return new ErrorResult(name + " didn't disconnect within " + timeout + " seconds");
                    }
                }
                break;
            case Bond:
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (!device.createBond()) {
                        return new ErrorResult("Couldn't start bonding with " + name);
                    }
                    // Bonding ends bonded, or back at none when the user or the device refused.
                    boolean[] started = new boolean[1];
                    // started records whether BOND_BONDING was ever seen, so a BOND_NONE read
                    // before bonding begins does not end the wait early. The return value of
                    // waitFor is ignored because the state is read again below.
                    BluetoothDevices.waitFor(() -> {
                        int current = device.getBondState();
                        if (current == BluetoothDevice.BOND_BONDING) {
                            started[0] = true;
                        }
                        return current == BluetoothDevice.BOND_BONDED || (started[0] && current == BluetoothDevice.BOND_NONE);
                    }, timeout);
                    int state = device.getBondState();
                    // The final state picks the message: still bonding means the timeout ran out,
                    // while anything else means bonding ended without a bond.
                    if (state != BluetoothDevice.BOND_BONDED) {
                        return new ErrorResult(state == BluetoothDevice.BOND_BONDING ? name + " didn't bond within " + timeout + " seconds" : "Bonding with " + name + " failed");
                    }
                }
                break;
            case Unbond:
                // Only a device whose bond state is not none gets removeBond. Its false return is
                // the only error, and the action does not wait for the bond to disappear.
                if (device.getBondState() != BluetoothDevice.BOND_NONE && !device.removeBond()) {
                    return new ErrorResult("Couldn't unbond " + name);
                }
                break;
        }
        // name is only the fallback used when the device reports no name of its own.
        return ResultFactory.successResult(BluetoothDevices.toOutput(device, name));
    }
}
