package com.fenvolia.taskerm.action.net;

/**
 * What Bluetooth Connection does with the device, in the order of R.array.bluetooth_connection_action.
 */
public enum BluetoothBondAction {
    Connect, Disconnect, Bond, Unbond
}
