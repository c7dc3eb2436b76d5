package com.fenvolia.taskerm.event.net;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The device name and address a profile filters on, or those of the device that connected or disconnected.
 */
public final class BtConnectDisconnectInput {
    private Bundle outputVariables;
    private String name;
    private String address;

    public BtConnectDisconnectInput(Bundle outputVariables, String name, String address) {
        this.outputVariables = outputVariables;
        this.name = name;
        this.address = address;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public BtConnectDisconnectInput(Bundle outputVariables, String name, String address, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : outputVariables, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? null : address);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    @InputField(index = 1)
    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @InputField(index = 2)
    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }
}
