package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Interrupt Mode (Do Not Disturb) action: the mode to set.
 */
public final class InterruptModeInput {
    private DndMode mode;

    public InterruptModeInput(DndMode mode) {
        this.mode = mode;
    }

    // Default-arguments constructor: bit 1 of mask leaves the mode unset.
    public InterruptModeInput(DndMode mode, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : mode);
    }

    @InputField(index = 0)
    public final DndMode getMode() {
        return this.mode;
    }

    public final void setMode(DndMode mode) {
        this.mode = mode;
    }
}
