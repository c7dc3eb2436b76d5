/*
 * Abstract base for actions whose input can build an Intent: execution always goes through an
 * IntentActionHelper, so subclasses supply only the spec, the editor and the default input. The
 * type parameters name an IntentActionInput and a matching ConfigurableActionHelper, but the raw
 * ActionBase supertype does not enforce them.
 */
package com.fenvolia.taskerm.action.notification;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.devicesetting.Task;

public abstract class HelperActionBase<TInput extends IntentActionInput, THelperEdit extends ConfigurableActionHelper<TInput>> extends ActionBase {
    public HelperActionBase(ActionSpec spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return (Task) createHelper(service, action, taskVars);
    }

    public IntentActionHelper<TInput> createHelper(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        // A new helper is created for each execution, so no state carries over between runs.
        return new IntentActionHelper<>(service, action, taskVars, (ActionBase) this);
    }
}
