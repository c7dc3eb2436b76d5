package com.fenvolia.taskerm.action.display;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name TurnOffDisplayAction gives LockScreenInput.
 */
public final class TurnOffDisplayArgs extends LockScreenInput {
    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public TurnOffDisplayArgs(Boolean dim, Boolean lock, int mask, DefaultConstructorMarker marker) {
        super((mask & 1) != 0 ? null : dim, (mask & 2) != 0 ? null : lock);
    }
}
