package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * Output of a toggle action: the state it left the feature in (%new_state, true or false).
 */
@TaskerOutputObject
public final class ToggleState {
    private final boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    @TaskerOutputVariable(name = "new_state")
    public final boolean getEnabled() {
        return this.enabled;
    }
}
