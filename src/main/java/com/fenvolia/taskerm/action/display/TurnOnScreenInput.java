package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of the Poke Display action: how long the display is kept on, in milliseconds.
 */
public class TurnOnScreenInput {
    private Integer blockMs;

    public TurnOnScreenInput(Integer blockMs) {
        this.blockMs = blockMs;
    }

    @InputField(index = 0)
    public final Integer getBlockMs() {
        return this.blockMs;
    }

    public final void setBlockMs(Integer blockMs) {
        this.blockMs = blockMs;
    }
}
