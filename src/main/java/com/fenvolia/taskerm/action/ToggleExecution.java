package com.fenvolia.taskerm.action;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Executes a toggle operation.
 * It will run the toggle command via the given {@link Toggler} object.
 */
public final class ToggleExecution extends Task<ToggleInput> {
    private final Toggler toggler;

    public ToggleExecution (ExecuteService service,
                            Action action,
                            Bundle taskVars,
                            Toggler toggler,
                            ActionBase<ToggleInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
        this.toggler = toggler;
    }

    @Override
    public ActionResult execute(ToggleInput input) {
        // Read the state first because resolve derives the desired state from it.
        boolean currentState = this.toggler.isEnabled();

        boolean desiredState = input.getToggle().resolve(currentState);

        //If desired state is already in current state, then just return success
        if (currentState == desiredState) {
            return ResultFactory.successResult(new ToggleState(desiredState));
        }

        //Current state is different from desired state so we now run the toggle action.
        ActionResult result = toggler.setEnabled(desiredState);
        // A failed toggle returns the toggler's own result unchanged, so its error reaches the
        // caller rather than being replaced by a success.
        if (!result.isSuccess()) {
            return result;
        }

        //Toggle was successful, so return success
        return ResultFactory.successResult(new ToggleState(desiredState));
    }
}
