/*
 * Defines the notification-channel-info action, whose spec takes output variables and a category,
 * edited in a notification-channel editor. Base-class hooks forward to newTask and newEdit, and
 * each factory checks its arguments and then hands this action to the object it creates. No
 * permission hook is overridden here, so whatever the base class does for permissions applies.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;

public final class NotificationChannelInfoAction extends ActionBase<NotificationChannelInfoInput, NotificationChannelActionEdit, NotificationChannelInfoTask> {
    private final int actionCode = 5175;

    @Override
    public NotificationChannelInfoTask createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return newTask(executeService, action, bundle);
    }

    @Override
    public NotificationChannelActionEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // Casting to ActionEdit throws if the edit host is some other HasArgsEdit.
        return newEdit((ActionEdit) hasArgsEdit);
    }

    public NotificationChannelInfoInput createDefaultInput() {
        return new NotificationChannelInfoInput(null, null, 3, null);
    }

    public NotificationChannelActionEdit newEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new NotificationChannelActionEdit(actionEdit, this);
    }

    public NotificationChannelInfoTask newTask(ExecuteService executeService, Action action, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(executeService, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(bundle, "taskVars");
        // Throws before construction if any argument is null, naming it as service, action or
        // taskVars.
        return new NotificationChannelInfoTask(executeService, action, bundle, this);
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }

    public NotificationChannelInfoAction() {
        super(new ActionSpec(338, R.string.an_notification_channel_info, 30, 4, "notification_channel_info", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_category, "t:1:?", 0, 1));
    }
}
