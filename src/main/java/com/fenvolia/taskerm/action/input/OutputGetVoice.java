/*
 * Carries what the recogniser heard as the "heard" array output under the "gv" prefix; heard in
 * GetVoiceRunner fills it.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * What the speech recogniser heard, the most likely match first.
 */
@TaskerOutputObject(varPrefix = "gv")
public final class OutputGetVoice {
    private final String[] heard;

    public OutputGetVoice(String[] heard) {
        this.heard = heard;
    }

    @TaskerOutputVariable(name = "heard", labelResId = R.string.pl_voice_heard)
    public final String[] getHeard() {
        return this.heard;
    }
}
