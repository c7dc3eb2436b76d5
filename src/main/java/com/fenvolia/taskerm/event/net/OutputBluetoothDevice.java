/*
 * Immutable values of one device event, filled by BroadcastReceiverBluetoothConnection. The prefix
 * bt and the getter annotations mark name, address and connected as output variables, each
 * labelled with one string resource for both plain and HTML text.
 */
package com.fenvolia.taskerm.event.net;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * A Bluetooth device and whether it is connected.
 */
@TaskerOutputObject(varPrefix = "bt")
public final class OutputBluetoothDevice {
    private final String name;
    private final String address;
    /**
     * True only for an ACL connected broadcast; any other action the receiver gets gives false.
     */
    private final boolean connected;

    public OutputBluetoothDevice(String name, String address, boolean connected) {
        this.name = name;
        this.address = address;
        this.connected = connected;
    }

    @TaskerOutputVariable(name = "name", labelResId = R.string.pl_name, htmlLabelResId = R.string.pl_name)
    public final String getName() {
        return this.name;
    }

    @TaskerOutputVariable(name = "address", labelResId = R.string.pl_address, htmlLabelResId = R.string.pl_address)
    public final String getAddress() {
        return this.address;
    }

    @TaskerOutputVariable(name = "connected", labelResId = R.string.word_connected, htmlLabelResId = R.string.word_connected)
    public final boolean getConnected() {
        return this.connected;
    }
}
