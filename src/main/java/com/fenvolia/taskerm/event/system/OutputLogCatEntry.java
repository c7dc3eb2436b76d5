/*
 * Immutable holder of one log text, exposed under the prefix lc as the output variable text, whose
 * plain and HTML labels share one string resource.
 */
package com.fenvolia.taskerm.event.system;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "lc")
public final class OutputLogCatEntry {
    private final String text;

    public OutputLogCatEntry(String text) {
        this.text = text;
    }

    @TaskerOutputVariable(name = "text", labelResId = R.string.pl_text, htmlLabelResId = R.string.pl_text)
    public final String getText() {
        return this.text;
    }
}
