/*
 * Defines the say-wavenet action. Its spec lists text, voice, stream, pitch, speed,
 * continue-immediately, file, API-key override and respect-audio-focus arguments. Base-class hooks
 * forward to factories for a SayWavenetActionEdit and a SayWavenetTask. The action also tells the
 * base class which value list backs an argument, and it gives the sound-stream array only for the
 * stream argument.
 */
package com.fenvolia.taskerm.action.speech;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.res.Resources;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

public final class SayWavenetAction extends ActionBase<SayWavenetInput, SayWavenetActionEdit, SayWavenetTask> {

    private final int actionCode = 5166;

    public SayWavenetAction() {
        super(new ActionSpec(334, R.string.an_say_wavenet, 10, 4, "say_wavenet", 1, R.string.pl_text, "s:4", 0, 1, 1, R.string.pl_voice, "t:1", 0, 1, 0, R.string.pl_stream, "0:0:3", 0, 0, 0, R.string.pl_pitch, "1:40:20", 0, 0, 0, R.string.pl_speed, "2:32:8", 0, 0, 3, R.string.pl_continue_task_immediately, "", 0, 0, 1, R.string.pl_file, "d:2:?", 0, 1, 1, R.string.pl_override_api_key, "t:1:?", 0, 0, 3, R.string.pl_respect_audio_focus, "true", 0, 0));
    }

    @Override
    public SayWavenetTask createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return newTask(executeService, action, bundle);
    }

    @Override
    public SayWavenetActionEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        return newEdit((ActionEdit) hasArgsEdit);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public Integer getSources(Resources resources, int i, Action arrayArgs) {
        // This is the base-class hook; the choice itself is made in getArrayIdForStreams.
        return getArrayIdForStreams(resources, i, arrayArgs);
    }

    public SayWavenetInput createDefaultInput() {
        return new SayWavenetInput(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public SayWavenetActionEdit newEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new SayWavenetActionEdit(actionEdit, this);
    }

    public SayWavenetTask newTask(ExecuteService executeService, Action action, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(executeService, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(bundle, "taskVars");
        // The null checks throw before the task is made, and the task is handed this action.
        return new SayWavenetTask(executeService, action, bundle, this);
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }

    public Integer getArrayIdForStreams(Resources resources, int i, Action action) {
        Intrinsics.checkParameterIsNotNull(resources, "res");
        // Index 2 is the stream argument in the spec's order (text 0, voice 1, stream 2), and any
        // other index gets null, meaning no array. For example, i = 2 gives
        // R.array.array_sound_streams and i = 3 (pitch) gives null.
        return i != 2 ? null : Integer.valueOf(R.array.array_sound_streams);
    }
}
