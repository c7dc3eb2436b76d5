package com.fenvolia.taskerm.action.display;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name PokeDisplayAction gives TurnOnScreenInput.
 */
public final class PokeDisplayArgs extends TurnOnScreenInput {
    // Default-arguments constructor: bit 1 of mask leaves the time unset.
    public PokeDisplayArgs(Integer blockMs, int mask, DefaultConstructorMarker marker) {
        super((mask & 1) != 0 ? null : blockMs);
    }
}
