/*
 * Torch action built on ActionBase rather than SettingAction, so it provides its own TorchState
 * input, TorchActionEdit editor and TorchSetting runner. The editor is typed on TorchState, which
 * matches what createState returns. Unlike in the setting actions, the runner also receives
 * taskVars.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;

import kotlin.jvm.internal.Intrinsics;

public final class TorchAction extends ActionBase {
    public TorchAction() {
        super(new ActionSpec(511, R.string.an_torch, 10, 1, "torch", 3, R.string.pl_set, "", 0, 1));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The TorchSetting from createRunner must be assignable to Task, or this cast throws
        // ClassCastException.
        return (Task) createRunner(service, action, taskVars);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        // Casts to ActionEdit before delegating, so a HasArgsEdit of another type throws
        // ClassCastException.
        return (ActionEditResult) createActionEdit((ActionEdit) actionEdit);
    }

    @Override
    public Object createDefaultInput() {
        return createState();
    }

    /**
     * Returns a new state on each call, so no two callers get the same default input instance.
     */
    public final TorchState createState() {
        return new TorchState();
    }

    public final TorchActionEdit createActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return new TorchActionEdit(actionEdit, this);
    }

    public final TorchSetting createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull((Object) service, "service");
        Intrinsics.checkParameterIsNotNull((Object) action, "action");
        Intrinsics.checkParameterIsNotNull((Object) taskVars, "taskVars");
        return new TorchSetting(service, action, taskVars, this);
    }
}
