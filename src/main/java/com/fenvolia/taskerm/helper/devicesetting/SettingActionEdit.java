/*
 * Editor that only null-checks its ActionEdit and action before passing both to
 * NotificationHelperEdit, typed on SettingInput.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;

import kotlin.jvm.internal.Intrinsics;

/**
 * This is the editor every SettingAction subclass gets. Its SettingInput type matches what
 * SettingAction.createState() returns.
 */
public final class SettingActionEdit extends NotificationHelperEdit<SettingInput> {

    /**
     * Accepts any NotificationActionBase typed on SettingInput, not only a SettingAction.
     */
    public SettingActionEdit(ActionEdit actionEdit, NotificationActionBase<SettingInput> actionBase) {
        // The checks go through static helpers because Java allows no statements before super. A
        // null argument throws before the superclass constructor runs.
        super(requireActionEdit(actionEdit), requireActionBase(actionBase));
    }

    private static ActionEdit requireActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return actionEdit;
    }

    private static NotificationActionBase<SettingInput> requireActionBase(NotificationActionBase<SettingInput> actionBase) {
        Intrinsics.checkParameterIsNotNull((Object) actionBase, "actionBase");
        return actionBase;
    }

}
