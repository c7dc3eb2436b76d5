package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import b.f.b.k;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

/**
 * Action that reads notification channel info into output variables. It has no getOptionsFor
 * override, so it offers no option list of its own.
 */
public final class NotificationChannelInfoAction extends ActionBase<NotificationChannelInfoInput, NotificationChannelInfoTask, NotificationChannelActionEdit> {
    private final int actionCode = 5175;

    @Override
    public Task createTask(ExecuteService executeService, Action action, Bundle bundle) {
        return newTask(executeService, action, bundle);
    }

    @Override
    public ActionEditResult createEdit(HasArgsEdit hasArgsEdit) {
        return newEdit((ActionEdit) hasArgsEdit);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public NotificationChannelInfoInput createInput() {
        return createDefaultInput();
    }

    public NotificationChannelInfoInput createDefaultInput() {
        return new NotificationChannelInfoInput(null, null, 3, null);
    }

    public NotificationChannelActionEdit newEdit(ActionEdit actionEdit) {
        k.b(actionEdit, "actionEdit");
        return new NotificationChannelActionEdit(actionEdit, this);
    }

    public NotificationChannelInfoTask newTask(ExecuteService executeService, Action action, Bundle bundle) {
        k.b(executeService, "service");
        k.b(action, "action");
        k.b(bundle, "taskVars");
        // Each call builds a new task bound to this action and the given task variables.
        return new NotificationChannelInfoTask(executeService, action, bundle, this);
    }

    @Override
    public Integer getCode() {
        return Integer.valueOf(this.actionCode);
    }

    public NotificationChannelInfoAction() {
        // Two arguments: output variables first, then the category.
        super(new ActionSpec(338, R.string.an_notification_channel_info, 30, 4, "notification_channel_info", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_category, "t:1:?", 0, 1));
    }
}
