/*
 * Location mode action: a SettingAction whose runner is a LocationModeRunner and whose target
 * setting comes from the LocationMode definition instead of a scope and key given here. Editor and
 * default input are inherited from SettingAction.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.location.LocationMode;
import com.fenvolia.taskerm.settings.Setting;

import kotlin.jvm.internal.Intrinsics;

public final class LocationModeAction extends SettingAction {
    public LocationModeAction() {
        super(new ActionSpec(905, R.string.an_location_mode, 60, 4, "location_mode", 0, R.string.pl_mode, "", 0, 1));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // Casts the createRunner result to Task, so the runner type must stay assignable to Task
        // or this throws ClassCastException at run time.
        return (Task) createRunner(service, action, taskVars);
    }

    public LocationModeRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull((Object) service, "service");
        Intrinsics.checkParameterIsNotNull((Object) action, "action");
        Intrinsics.checkParameterIsNotNull((Object) taskVars, "taskVars");
        // taskVars is null-checked but not handed to the runner.
        return new LocationModeRunner(service, action, this);
    }

    @Override
    public Setting resolve(Context context, String value) {
        Intrinsics.checkParameterIsNotNull((Object) context, "context");
        Intrinsics.checkParameterIsNotNull((Object) value, "value");
        // Context is only null-checked, so the result depends on the value alone.
        return new Setting(LocationMode.getSettingDefinition(), value);
    }

}
