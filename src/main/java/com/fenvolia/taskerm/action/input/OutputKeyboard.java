package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The input method that was active before the keyboard action typed, to restore it later.
 */
@TaskerOutputObject(varPrefix = "kb")
public final class OutputKeyboard {
    private final String previousKeyboard;

    public OutputKeyboard(String previousKeyboard) {
        this.previousKeyboard = previousKeyboard;
    }

    @TaskerOutputVariable(name = "previous_keyboard", labelResId = R.string.pl_previous_keyboard)
    public final String getPreviousKeyboard() {
        return this.previousKeyboard;
    }
}
