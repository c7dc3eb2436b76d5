/*
 * Binds a BtConnectDisconnectEvent to EventTriggerHelper with BtConnectDisconnectInput as its
 * input type; there is no code of its own.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class BtConnectDisconnectTriggerHelper extends EventTriggerHelper<BtConnectDisconnectInput> {
    public BtConnectDisconnectTriggerHelper(BtConnectDisconnectEvent event) {
        super(event);
    }
}
