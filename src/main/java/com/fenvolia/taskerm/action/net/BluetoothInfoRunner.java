/*
 * Answers one Bluetooth Info run. After BluetoothDevices.getAdapter confirms Bluetooth is on, the
 * info type chooses where devices come from, and each device becomes an OutputBluetoothDevice.
 * Bonded lists the bonded devices without scanning. Device tries a bonded or address match before
 * scanning, and any other type scans for the timeout, which is 5 seconds when unset.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs Bluetooth Info: the devices a scan of timeout seconds finds, the bonded devices, or one
 * device (a bonded one, or else one a scan finds), each with name, address and whether it is
 * connected.
 */
public final class BluetoothInfoRunner extends Task<BluetoothInfoInput> {
    public BluetoothInfoRunner(ExecuteService service, Action action, Bundle taskVars, BluetoothInfoAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(BluetoothInfoInput input) {
        String[] error = new String[1];
        BluetoothAdapter adapter = BluetoothDevices.getAdapter(getService(), error);
        if (adapter == null) {
            return new ErrorResult(error[0]);
        }
        int timeout = input.getTimeoutNonNull();
        switch (input.getInfoTypeNotNull()) {
            case Bonded: {
                List<OutputBluetoothDevice> devices = new ArrayList<>();
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    // No fallback name is passed, so a bonded device without a name is output with
                    // a null name.
                    devices.add(BluetoothDevices.toOutput(device, null));
                }
                // Returns an empty array, not an error, when nothing is bonded.
                return ResultFactory.successResult(devices.toArray(new OutputBluetoothDevice[0]));
            }
            case Device: {
                String name = input.getDevice();
                if (name == null) {
                    return new ErrorResult("No Bluetooth device given");
                }
                BluetoothDevice device = BluetoothDevices.find(adapter, name);
                // find also returns a device for any valid address, so an address answers at once
                // without a scan, whether or not the device is in range.
                if (device != null) {
                    return ResultFactory.successResult(BluetoothDevices.toOutput(device, name));
                }
                // Passing name lets the scan end as soon as that device shows up, instead of
                // running for the whole timeout.
                Map<String, OutputBluetoothDevice> found = BluetoothDevices.scan(getService(), adapter, timeout, name);
                if (found == null) {
                    return new ErrorResult("Couldn't start a Bluetooth scan");
                }
                // The results are searched again because the scan can also end when discovery
                // finishes or the time runs out, so a match is not guaranteed.
                for (OutputBluetoothDevice output : found.values()) {
                    if (name.equalsIgnoreCase(output.getName()) || name.equalsIgnoreCase(output.getAddress())) {
                        return ResultFactory.successResult(output);
                    }
                }
                return new ErrorResult("No Bluetooth device " + name + " found");
            }
            // Scan and any other type land here; the array lists devices in the order first found
            // and can be empty.
            default: {
                Map<String, OutputBluetoothDevice> found = BluetoothDevices.scan(getService(), adapter, timeout, null);
                if (found == null) {
                    return new ErrorResult("Couldn't start a Bluetooth scan");
                }
                return ResultFactory.successResult(found.values().toArray(new OutputBluetoothDevice[0]));
            }
        }
    }
}
