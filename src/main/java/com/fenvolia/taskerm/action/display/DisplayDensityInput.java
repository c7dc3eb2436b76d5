package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of the Display Density action: the size choice (a DisplayDensityLevel) and a manual
 * density in dpi, which wins when it is a number.
 */
public class DisplayDensityInput {
    private Integer size;
    private String manual;

    public DisplayDensityInput(Integer size, String manual) {
        this.size = size;
        this.manual = manual;
    }

    @InputField(index = 0)
    public final Integer getSize() {
        return this.size;
    }

    public final void setSize(Integer size) {
        this.size = size;
    }

    @InputField(index = 1)
    public final String getManual() {
        return this.manual;
    }

    public final void setManual(String manual) {
        this.manual = manual;
    }
}
