/*
 * Writes the action's first argument, read as an Integer, into the resolved setting with root
 * fallback enabled. A missing argument gives "No value to set".
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.util.ActionResult;

public final class IntegerSetting extends BaseSettingAction<SettingInput> {
    @Override
    public ActionResult execute(SettingInput input) {
        // A null argument is rejected by setWithBlock before any write. Other values are stored as
        // their decimal string.
        return setInteger((Integer) getArg(0, Integer.class));
    }


    public IntegerSetting(ExecuteService service, Action action, NotificationActionBase<SettingInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }
}
