package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.helper.actions.execute.SettingInput;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;

public final class ScreenTimeoutExecute extends BaseSettingAction<SettingInput> {
    private boolean enabled;

    public ScreenTimeoutExecute(ExecuteService executeService, Action action, NotificationActionBase<SettingInput> notificationActionBase) {
        super(executeService, action, notificationActionBase, null, 8, null);
    }

    @Override
    public boolean needsAccessibilityService() {
        return this.enabled;
    }

    /**
     * Argument 0 is read as an Integer and handed to setInteger unchanged, even when it is null.
     */
    @Override
    public ActionResult execute(SettingInput input) {
        return setInteger((Integer) Task.getArgValue(this, 0, Integer.class, false, 4, null));
    }
}
