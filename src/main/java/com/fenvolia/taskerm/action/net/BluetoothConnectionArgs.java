/*
 * Only forwards its arguments to BluetoothBondInput, so the mask rules and defaults are the
 * parent's, and the marker argument is dropped.
 */
package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name BluetoothConnectionAction gives its input (BluetoothBondInput).
 */
public final class BluetoothConnectionArgs extends BluetoothBondInput {
    public BluetoothConnectionArgs(Bundle outputVariables, BluetoothBondAction action, String device, Integer timeout, int mask, DefaultConstructorMarker marker) {
        super(outputVariables, action, device, timeout, mask);
    }
}
