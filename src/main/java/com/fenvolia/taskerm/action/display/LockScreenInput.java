package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of the Turn Off Display action: dim the display first, and lock it (through the
 * accessibility service) instead of just turning it off.
 */
public class LockScreenInput {
    private Boolean dim;
    private Boolean lock;

    public LockScreenInput(Boolean dim, Boolean lock) {
        this.dim = dim;
        this.lock = lock;
    }

    @InputField(index = 0)
    public final Boolean getDim() {
        return this.dim;
    }

    public final void setDim(Boolean dim) {
        this.dim = dim;
    }

    @InputField(index = 1)
    public final Boolean getLock() {
        return this.lock;
    }

    public final void setLock(Boolean lock) {
        this.lock = lock;
    }
}
