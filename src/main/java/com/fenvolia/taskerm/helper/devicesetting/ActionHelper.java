package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.util.ActionResult;

/**
 * The Notification Pulse runner: the "Set" check box of argument 0 becomes 1 or 0 (an unticked
 * box turns pulsing off).
 */
public final class ActionHelper extends BaseSettingAction<SettingInput> {

    public ActionHelper(ExecuteService service, Action action, NotificationActionBase<SettingInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }

    @Override
    public ActionResult execute(SettingInput input) {
        return setInteger(Boolean.TRUE.equals(getArg(0, Boolean.class)) ? 1 : 0);
    }
}
