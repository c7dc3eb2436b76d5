/*
 * Declares the pick-location action. Its ActionSpec lists output variables, a title, a
 * select-radius checkbox and an initial location with radius. The factories connect it to default
 * arguments, to PickLocationRunner and to PickLocationEdit, and the untyped overrides the
 * ActionBase framework calls only cast and delegate to the typed create methods.
 */
package com.fenvolia.taskerm.action.location;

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

public final class PickLocation extends ActionBase {
    private final int actionCode;

    public PickLocation_Args createArgs() {
        // The default input leaves the title, radius option and initial location null, and the
        // remaining integer and null are passed to the args constructor as given.
        return new PickLocation_Args(null, null, null, null, 15, null);
    }

    public PickLocationRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new PickLocationRunner(service, action, taskVars, (ActionBase)this);
    }

    public PickLocationEdit createEdit(ActionEdit actionEdit) {
        return new PickLocationEdit(actionEdit, (ActionBase)this);
    }

    public PickLocation() {
        super(new ActionSpec(368, R.string.an_pick_location, 60, 4, "pick_location", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_title, "t:1:?", 0, 1, 3, R.string.pl_select_radius, "", 0, 0, 1, R.string.pl_initial_location, "locradi:1:?", 0, 1));
        this.actionCode = 5213;
    }

    @Override
    public Object createDefaultInput() {
        return this.createArgs();
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // Returns the runner used when the action executes in the service.
        return (Task)this.createRunner(service, action, taskVars);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        return (ActionEditResult)this.createEdit((ActionEdit)actionEdit);
    }

    @Override
    public Integer getActionCode() {
        // Returns the code set in the constructor.
        return actionCode;
    }
}
