/*
 * Mutable holder for an output-variables Bundle and four nullable Boolean direction flags. Each is
 * read through a getter marked with its input field index, 0 to 4, in the order bundle, left,
 * right, up, down. The mask constructor maps bits 1, 2, 4, 8 and 16 onto those five arguments in
 * the same order.
 */
package com.fenvolia.taskerm.event.hardware;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The directions a profile reacts to, or the one direction that was swiped.
 */
public final class FingerprintGestureInput {
    private Bundle outputVariables;
    /**
     * Null means unset, which differs from false; FingerprintGestureHandler only ever passes true
     * or false here.
     */
    private Boolean left;
    private Boolean right;
    private Boolean up;
    private Boolean down;

    public FingerprintGestureInput(Bundle outputVariables, Boolean left, Boolean right, Boolean up, Boolean down) {
        this.outputVariables = outputVariables;
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public FingerprintGestureInput(Bundle outputVariables, Boolean left, Boolean right, Boolean up, Boolean down, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 (2 + 4) nulls left and right and keeps the bundle, up and down as given.
        this((mask & 1) != 0 ? null : outputVariables, (mask & 2) != 0 ? null : left, (mask & 4) != 0 ? null : right,
                (mask & 8) != 0 ? null : up, (mask & 16) != 0 ? null : down);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    @InputField(index = 1)
    public final Boolean getLeft() {
        return this.left;
    }

    public final void setLeft(Boolean left) {
        this.left = left;
    }

    @InputField(index = 2)
    public final Boolean getRight() {
        return this.right;
    }

    public final void setRight(Boolean right) {
        this.right = right;
    }

    @InputField(index = 3)
    public final Boolean getUp() {
        return this.up;
    }

    public final void setUp(Boolean up) {
        this.up = up;
    }

    @InputField(index = 4)
    public final Boolean getDown() {
        return this.down;
    }

    public final void setDown(Boolean down) {
        this.down = down;
    }
}
