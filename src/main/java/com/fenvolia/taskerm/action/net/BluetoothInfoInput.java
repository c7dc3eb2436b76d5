package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of Bluetooth Info: what to report, the device (name or address) for one device, and the
 * seconds a scan lasts.
 */
public class BluetoothInfoInput {
    private BluetoothInfoType infoType;
    private String device;
    private Integer timeout;

    // Bits 2, 4 and 8 of mask leave infoType, device and timeout unset; the output variables
    // argument is not kept.
    protected BluetoothInfoInput(Bundle outputVariables, BluetoothInfoType infoType, String device, Integer timeout, int mask) {
        this.infoType = (mask & 2) != 0 ? null : infoType;
        this.device = (mask & 4) != 0 ? null : device;
        this.timeout = (mask & 8) != 0 ? null : timeout;
    }

    @InputField(index = 1)
    public final BluetoothInfoType getInfoType() {
        return this.infoType;
    }

    public final void setInfoType(BluetoothInfoType infoType) {
        this.infoType = infoType;
    }

    public final BluetoothInfoType getInfoTypeNotNull() {
        return this.infoType != null ? this.infoType : BluetoothInfoType.Scan;
    }

    /**
     * Every type but Device can give more than one device.
     */
    public final boolean getHasMultipleDevices() {
        return getInfoTypeNotNull() != BluetoothInfoType.Device;
    }

    @InputField(index = 2)
    public final String getDevice() {
        return this.device;
    }

    public final void setDevice(String device) {
        this.device = device;
    }

    @InputField(index = 3)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public final int getTimeoutNonNull() {
        return this.timeout != null ? this.timeout : 5;
    }
}
