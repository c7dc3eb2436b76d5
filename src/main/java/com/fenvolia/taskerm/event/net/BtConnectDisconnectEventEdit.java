/*
 * Editor helper for the Bluetooth connect or disconnect event that adds no behaviour of its own.
 * It only binds the editing screen and the event to EventEditHelper, typed on
 * BtConnectDisconnectInput.
 */
package com.fenvolia.taskerm.event.net;

import selvevio.yamus.autoplay.clone.EventEdit;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventEditHelper;

public final class BtConnectDisconnectEventEdit extends EventEditHelper<BtConnectDisconnectInput> {
    public BtConnectDisconnectEventEdit(EventEdit eventEdit, BtConnectDisconnectEvent event) {
        super(eventEdit, event);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }
}
