/*
 * Declares the get-current-location action. Its ActionSpec describes the argument fields, and the
 * factory methods tie the action to its default arguments, to GetCurrentLocationRunner for
 * execution and to GetCurrentLocationEdit for editing. Each untyped override that the ActionBase
 * framework calls only casts and delegates to a typed create method.
 */
package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class GetCurrentLocation extends ActionBase {
    private final int actionCode;

    public GetCurrentLocation_Args createArgs() {
        // Every argument field in the default input starts null, and the trailing integer and null
        // are passed to the args constructor as given.
        return new GetCurrentLocation_Args(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public GetCurrentLocationRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GetCurrentLocationRunner(service, action, taskVars, (ActionBase)this);
    }

    public GetCurrentLocationEdit createEdit(ActionEdit actionEdit) {
        return new GetCurrentLocationEdit(actionEdit, (ActionBase)this);
    }

    /**
     * The permissions do not depend on the input, and the location permission set is always
     * returned.
     */
    public String[] getPermissions(Context context, GetCurrentLocation_Args input) {
        return PermissionArgs.Companion.getLocationPermissions();
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        // Casts the untyped input and delegates, so an input of any other type throws
        // ClassCastException.
        return this.getPermissions(context, (GetCurrentLocation_Args)input);
    }

    public GetCurrentLocation() {
        // In this spec positions 3 and 4 are speed and altitude, 5 is the near location and 6 is
        // the enable-location checkbox. GetCurrentLocationEdit refers to these fields by the same
        // numbers.
        super(new ActionSpec(366, R.string.an_get_current_location, 60, 4, "get_current_location", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_timeout_seconds, "5:360:30", 0, 0, 1, R.string.pl_minimum_accuracy, "t:1:?", 0, 1, 1, R.string.pl_speed_meters_second, "t:1:?", 0, 1, 1, R.string.location_altitude, "t:1:?", 0, 1, 1, R.string.near_location, "locradi:1:?", 0, 1, 3, R.string.pl_enable_location_if_needed, "", 0, 0, 3, R.string.pl_get_last_location_if_timeout, "", 0, 0, 1, R.string.pl_minimum_accuracy_speed, "t:1:?", 0, 1));
        this.actionCode = 5213;
    }

    @Override
    public Object createDefaultInput() {
        return this.createArgs();
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return (Task)this.createRunner(service, action, taskVars);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        return (ActionEditResult)this.createEdit((ActionEdit)actionEdit);
    }

    @Override
    public Integer getActionCode() {
        return actionCode;
    }
}
