package com.fenvolia.taskerm.action.net;

/**
 * What Bluetooth Info reports, in the order of R.array.bluetooth_info_type: the devices a scan
 * finds, one device, or the bonded (paired) devices.
 */
public enum BluetoothInfoType {
    Scan, Device, Bonded
}
