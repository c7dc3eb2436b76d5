package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.util.ActionResult;

/**
 * Reads and switches one on/off feature of the device for a toggle action.
 */
public interface Toggler {
    boolean isEnabled();

    ActionResult setEnabled(boolean enabled);
}
