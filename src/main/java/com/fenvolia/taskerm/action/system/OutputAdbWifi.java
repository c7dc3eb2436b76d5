/*
 * Holds the text an ADB shell command wrote and publishes it as a single output variable named
 * output under the aw prefix.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * What the ADB Wifi command wrote.
 */
@TaskerOutputObject(varPrefix = "aw")
public final class OutputAdbWifi {
    private final String output;

    public OutputAdbWifi(String output) {
        this.output = output;
    }

    /**
     * The value is returned exactly as passed in, null included.
     */
    @TaskerOutputVariable(name = "output", labelResId = R.string.pl_adb_output)
    public final String getOutput() {
        return this.output;
    }
}
