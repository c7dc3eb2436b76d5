package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.location.LocationMode;
import com.fenvolia.taskerm.util.ActionResult;

/**
 * Writes the location mode chosen in argument 0 (LocationMode's order: off, device only, battery
 * saving, high accuracy), with the root fallback.
 */
public final class LocationModeRunner extends BaseSettingAction<SettingInput> {

    public LocationModeRunner(ExecuteService service, Action action, NotificationActionBase<SettingInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }

    @Override
    public ActionResult execute(SettingInput input) {
        LocationMode mode = getArg(0, LocationMode.class);
        return setInteger(mode != null ? mode.ordinal() : null);
    }
}
