package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;

import kotlin.jvm.internal.Intrinsics;

/**
 * This is the editor every SettingAction subclass gets. Its SettingState type matches what
 * SettingAction.createState() returns.
 */
public final class SettingActionEdit extends NotificationHelperEdit<SettingState> {

    public SettingActionEdit(ActionEdit actionEdit, NotificationActionBase<SettingState> actionBase) {
        // Both null checks run in static helpers because super() has to be the constructor's first
        // statement.
        super(requireActionEdit(actionEdit), requireActionBase(actionBase));
    }

    private static ActionEdit requireActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return actionEdit;
    }

    private static NotificationActionBase<SettingState> requireActionBase(NotificationActionBase<SettingState> actionBase) {
        Intrinsics.checkParameterIsNotNull((Object) actionBase, "actionBase");
        return actionBase;
    }

}
