/*
 * Runs the pick-location action by opening LocationPicker with the title, radius option and
 * initial location from the input. It waits for the user's choice and turns that choice into the
 * action output.
 */
package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.location.LocationPicker;
import com.fenvolia.taskerm.location.LocationPickerArgs;
import com.fenvolia.taskerm.location.PickedLocation;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ExceptionError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

public final class PickLocationRunner extends Task<PickLocation_Args> {
    @Override
    public ActionResult execute(PickLocation_Args input) {
        LocationPickerArgs mapConfig = new LocationPickerArgs(input.getTitle(), input.getSelectRadius(), input.getLocationAndRadius());
        // blockingGet holds the action until the picker finishes.
        Result<PickedLocation, ExceptionError> initialLocation = (Result)LocationPicker.pick((Context)this.getService(), mapConfig).blockingGet();
        if (initialLocation != null) {
            PickedLocation location = initialLocation.getValue();
            // A result without a value, as when nothing was picked, gives the same error as a
            // missing result.
            return location != null ? ResultFactory.successResult(new OutputPickLocation(location)) : ResultFactory.stringErrorResult("Location not picked");
        } else {
            return ResultFactory.stringErrorResult("Location not picked");
        }
    }

    public PickLocationRunner(ExecuteService service, Action action, Bundle taskVars, ActionBase<PickLocation_Args, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}
