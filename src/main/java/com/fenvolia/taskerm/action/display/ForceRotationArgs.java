package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Force Rotation action: the mode (0 off, 1 on) and whether the alternative method,
 * an overlay holding the orientation, is used too.
 */
public final class ForceRotationArgs extends OverlayInput {
    private Integer mode;
    private String alternativeMethod;

    public ForceRotationArgs(Integer mode, String alternativeMethod) {
        this.mode = mode;
        setAlternativeMethod(alternativeMethod);
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public ForceRotationArgs(Integer mode, String alternativeMethod, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : mode, (mask & 2) != 0 ? null : alternativeMethod);
    }

    @InputField(index = 0)
    public final Integer getMode() {
        return this.mode;
    }

    public final void setMode(Integer mode) {
        this.mode = mode;
    }

    /**
     * Null unless the check box is ticked.
     */
    @InputField(index = 1)
    public final String getAlternativeMethod() {
        return this.alternativeMethod;
    }

    /**
     * The check box reads as "1" or "true" when ticked; anything else means not ticked.
     */
    public final void setAlternativeMethod(String alternativeMethod) {
        this.alternativeMethod = "1".equals(alternativeMethod) || "true".equals(alternativeMethod) ? alternativeMethod : null;
    }
}
