/*
 * Carries the dialog input action's entered text as one output variable named "input", under the
 * "di" prefix.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The text entered in the dialog input action's dialog.
 */
@TaskerOutputObject(varPrefix = "di")
public final class OutputDialogInput {
    private final String input;

    public OutputDialogInput(String input) {
        this.input = input;
    }

    /**
     * Null is returned as is if the object was built with null.
     */
    @TaskerOutputVariable(name = "input", labelResId = R.string.pl_input)
    public final String getInput() {
        return this.input;
    }
}
