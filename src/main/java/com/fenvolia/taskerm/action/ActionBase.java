package com.fenvolia.taskerm.action;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ActionSpecs;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.configurable.ConfigurableBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Every action must have a subclass of this base class that does two things:
 * 1- Make a edit helper for the action
 * 2- Make a execution helper for the action
 */
public abstract class ActionBase<TInput, THelperEdit extends ConfigurableActionHelper<TInput>, THelperExecute extends Task<TInput>>
        extends ConfigurableBase<TInput, THelperEdit, ActionEdit, Action, ActionSpec> {
    public ActionBase(ActionSpec spec) {
        super(spec);
    }

    @Override
    public int getCode() {
        return getSpec().getCode();
    }

    /**
     * The label is looked up in ActionSpecs by this action's code rather than read from the spec
     * passed in.
     */
    @Override
    protected String getLabel() {
        return ActionSpecs.getLabel(getCode());
    }

    /**
     * True when the input needs one of PermissionArgs' default permissions (ADB over Wi-Fi), which
     * the editor then offers to set up.
     */
    public boolean runWithDefaults(Context context, TInput input) {
        return run(context, PermissionArgs.Companion.getDefault(), input);
    }

    /**
     * Called for each run. It builds the execution helper from the service, the action being run
     * and the task's variables.
     */
    public abstract THelperExecute createExecution(ExecuteService service, Action action, Bundle taskVars);
}
