package com.fenvolia.taskerm.action.display;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name DisplayDensityAction and its editor give DisplayDensityInput.
 */
public final class DisplayDensityArgs extends DisplayDensityInput {
    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public DisplayDensityArgs(Integer size, String manual, int mask, DefaultConstructorMarker marker) {
        super((mask & 1) != 0 ? null : size, (mask & 2) != 0 ? null : manual);
    }
}
