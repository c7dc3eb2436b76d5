package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.util.ActionResult;

public final class IntegerSetting extends BaseSettingAction<DeviceSettingInput> {
    /**
     * Reads the first argument as an Integer. A null argument yields "No value to set". The root
     * fallback is allowed.
     */
    @Override
    public ActionResult execute(DeviceSettingInput input) {
        return setInteger((Integer) getArg(0, Integer.class));
    }


    public IntegerSetting(ExecuteService service, Action action, NotificationActionBase<DeviceSettingInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }
}
