/*
 * Only forwards its arguments to BluetoothInfoInput, so mask handling and defaults come from the
 * parent, and the marker is dropped.
 */
package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name BluetoothInfoAction gives its input (BluetoothInfoInput).
 */
public final class BluetoothInfoArgs extends BluetoothInfoInput {
    public BluetoothInfoArgs(Bundle outputVariables, BluetoothInfoType infoType, String device, Integer timeout, int mask, DefaultConstructorMarker marker) {
        super(outputVariables, infoType, device, timeout, mask);
    }
}
