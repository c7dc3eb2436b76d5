/*
 * Mutable holder for one output-variables Bundle, the only value this input carries. Its getter is
 * marked as input field 0, and the field may be null, for example when the mask constructor is
 * given mask 1.
 */
package com.fenvolia.taskerm.event.app;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecondaryAppOpenedInput {
    private Bundle outputVariables;

    public SecondaryAppOpenedInput(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    // Default-arguments constructor: bit 1 of mask replaces the argument with null.
    public SecondaryAppOpenedInput(Bundle outputVariables, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : outputVariables);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }
}
