/*
 * Defines the interrupt-mode action, whose single mode argument is set in an audio-settings editor
 * and run by a do-not-disturb runner. The base class calls createExecution and createEditHelper,
 * which forward to the public newTask and newEdit factories. Both factories pass this action along
 * to the object they create. Permissions come from a fixed list of mode options, and besides its
 * code the action reports a fixed label id.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class InterruptModeAction extends ActionBase<InterruptModeInput, AudioSettingsActionEdit, DoNotDisturbRunner> {
    private final int actionCode = 5137;
    /**
     * Returned boxed by getLabelId; nothing else here reads it.
     */
    private final int modeValue = 21;

    @Override
    public DoNotDisturbRunner createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return newTask(executeService, action, bundle);
    }

    @Override
    public AudioSettingsActionEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast throws if the edit host is a HasArgsEdit other than an ActionEdit.
        return newEdit((ActionEdit) hasArgsEdit);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public String[] getRequiredPermissions(Context context, InterruptModeInput obj) {
        // getOptions uses the context only for a null check and never reads the input, so the
        // result is the same for every mode.
        return getOptions(context, (InterruptModeInput) obj);
    }

    public InterruptModeInput createDefaultInput() {
        return new InterruptModeInput(null, 1, null);
    }

    public AudioSettingsActionEdit newEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new AudioSettingsActionEdit(actionEdit, this);
    }

    public DoNotDisturbRunner newTask(ExecuteService executeService, Action action, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(executeService, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(bundle, "taskVars");
        // The parameter checks throw before the runner is built, so a runner never sees a null
        // service, action or variables bundle.
        return new DoNotDisturbRunner(executeService, action, bundle, this);
    }

    public String[] getOptions(Context context, InterruptModeInput interruptModeInput) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionArgs.Companion.getModeOptions();
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }

    @Override
    public Integer getLabelId() {
        return Integer.valueOf(this.modeValue);
    }

    public InterruptModeAction() {
        super(new ActionSpec(312, R.string.an_interrupt_mode, 20, 5, "interrupt_mode", 0, R.string.pl_mode, "", 0, 1));
    }
}
