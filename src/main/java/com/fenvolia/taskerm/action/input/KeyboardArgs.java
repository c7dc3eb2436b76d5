/*
 * Holds the keyboard action's settings as nullable fields. The getters marked InputField expose
 * three of them as action inputs, numbered 1 to 3. outputClass has no such getter and gets
 * OutputKeyboard.class from the defaults. The mask constructor gives each argument whose bit is
 * set its default.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the keyboard action: the lines to type and the pause between them.
 */
public final class KeyboardArgs {
    private String input;
    private Integer timeBetweenInputs;
    private Boolean dontRestoreKeyboard;
    /**
     * Not an input; filled with OutputKeyboard.class when bit 8 of the mask is set.
     */
    private Class<OutputKeyboard> outputClass;

    public KeyboardArgs() {
        // 15 is 1+2+4+8, so all four bits are set: input, timeBetweenInputs and
        // dontRestoreKeyboard become null and outputClass becomes OutputKeyboard.class.
        this(null, null, null, null, 15, null);
    }

    public KeyboardArgs(String input, Integer timeBetweenInputs, Boolean dontRestoreKeyboard, Class<OutputKeyboard> outputClass) {
        this.input = input;
        this.timeBetweenInputs = timeBetweenInputs;
        this.dontRestoreKeyboard = dontRestoreKeyboard;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public KeyboardArgs(String input, Integer timeBetweenInputs, Boolean dontRestoreKeyboard, Class<OutputKeyboard> outputClass, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 nulls timeBetweenInputs and keeps the other three arguments as
        // passed.
        this((mask & 1) != 0 ? (String) null : input, (mask & 2) != 0 ? (Integer) null : timeBetweenInputs, (mask & 4) != 0 ? (Boolean) null : dontRestoreKeyboard, (mask & 8) != 0 ? OutputKeyboard.class : outputClass);
    }

    /**
     * Input indices here start at 1, not 0.
     */
    @InputField(index = 1)
    public final String getInput() {
        return this.input;
    }

    public final void setInput(String input) {
        this.input = input;
    }

    @InputField(index = 2)
    public final Integer getTimeBetweenInputs() {
        return this.timeBetweenInputs;
    }

    public final void setTimeBetweenInputs(Integer timeBetweenInputs) {
        this.timeBetweenInputs = timeBetweenInputs;
    }

    @InputField(index = 3)
    public final Boolean getDontRestoreKeyboard() {
        return this.dontRestoreKeyboard;
    }

    public final void setDontRestoreKeyboard(Boolean dontRestoreKeyboard) {
        this.dontRestoreKeyboard = dontRestoreKeyboard;
    }

    public final Class<OutputKeyboard> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputKeyboard> outputClass) {
        this.outputClass = outputClass;
    }
}
