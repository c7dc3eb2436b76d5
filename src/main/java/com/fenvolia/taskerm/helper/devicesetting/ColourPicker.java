package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.util.ActionResult;

/**
 * The Power Mode runner: argument 0 is normal (0), battery saver (1) or toggle (2), which flips
 * the current value.
 */
public final class ColourPicker extends BaseSettingAction<SettingInput> {

    public ColourPicker(ExecuteService service, Action action, NotificationActionBase<SettingInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }

    @Override
    public ActionResult execute(SettingInput input) {
        return toggleInteger(getArg(0, Integer.class));
    }
}
