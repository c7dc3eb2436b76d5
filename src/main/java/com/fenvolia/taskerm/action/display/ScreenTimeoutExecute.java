/*
 * Writes a single integer device setting: execute ignores its SettingInput, reads argument 0 as an
 * Integer and passes it to the inherited setInteger. The action is built with an empty Bundle, and
 * needsAccessibilityService reports the enabled flag, which starts as false.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.util.ActionResult;

public final class ScreenTimeoutExecute extends BaseSettingAction<SettingInput> {
    private boolean enabled;

    public ScreenTimeoutExecute(ExecuteService executeService, Action action, NotificationActionBase<SettingInput> notificationActionBase) {
        super(executeService, action, notificationActionBase, new Bundle());
    }

    @Override
    public boolean needsAccessibilityService() {
        return this.enabled;
    }

    @Override
    public ActionResult execute(SettingInput input) {
        return setInteger((Integer) getArg(0, Integer.class));
    }
}
