/*
 * Registers the function action with a fixed ActionSpec and provides factories for its edit
 * helper, default input and FunctionExecution. The generic overrides hand off to the typed
 * createEdit and createInput.
 */
package com.fenvolia.taskerm.action.e;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

public final class FunctionAction extends ActionBase {
    private final int actionCode = 5212;

    public FunctionAction() {
        // The arguments are labelled output variables first and function second.
        // FunctionActionEdit reads the function text at index 1 and may hide index 0.
        super(new ActionSpec(365, R.string.an_function, 110, 4, "function", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_function, "t:3", 0, 1));
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        return (ActionEditResult) createEdit((ActionEdit) actionEdit);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    public FunctionActionEdit createEdit(ActionEdit actionEdit) {
        return new FunctionActionEdit(actionEdit, this);
    }

    public FunctionActionInput createInput() {
        // Reference arguments start null, and FunctionExecution answers a null function text with
        // an error result.
        return new FunctionActionInput(null, null, 3, null);
    }

    public FunctionExecution createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The raw ActionBase cast fits the execution constructor's generic parameter.
        return new FunctionExecution(service, action, taskVars, (ActionBase) this);
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
