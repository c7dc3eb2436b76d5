package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;
import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of Bluetooth Connection: what to do, the device (name or address) and how many seconds
 * to wait for it to happen.
 */
public class BluetoothBondInput {
    private BluetoothBondAction action;
    private String device;
    private Integer timeout;

    // Bits 2, 4 and 8 of mask leave action, device and timeout unset; the output variables
    // argument is not kept.
    protected BluetoothBondInput(Bundle outputVariables, BluetoothBondAction action, String device, Integer timeout, int mask) {
        this.action = (mask & 2) != 0 ? null : action;
        this.device = (mask & 4) != 0 ? null : device;
        this.timeout = (mask & 8) != 0 ? null : timeout;
    }

    @InputField(index = 1)
    public final BluetoothBondAction getAction() {
        return this.action;
    }

    public final void setAction(BluetoothBondAction action) {
        this.action = action;
    }

    public final BluetoothBondAction getActionNonNull() {
        return this.action != null ? this.action : BluetoothBondAction.Connect;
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
        return this.timeout != null ? this.timeout : 60;
    }

    /**
     * The device Bluetooth Connection gives, whose variables the editor lists.
     */
    public final Class<?> getOutputClass() {
        return OutputBluetoothDevice.class;
    }
}
