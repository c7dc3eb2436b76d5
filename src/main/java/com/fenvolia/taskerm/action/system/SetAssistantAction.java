/*
 * Defines the set-assistant action as a SettingAction whose single argument, labelled assistant,
 * is written into a Secure setting. resolve maps the argument string to a Setting under the key
 * voice_interaction_service. createRunner supplies a SetAssistant task and createEdit a
 * SetAssistantEdit for choosing the value. The required permissions are the same list for every
 * input.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;
import com.fenvolia.taskerm.helper.devicesetting.SettingAction;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class SetAssistantAction extends SettingAction {

    private final int actionCode;

    public SetAssistantAction() {
        super(new ActionSpec(
            362,
            R.string.an_set_assistant,
            104,
            4,
            "set_assistant",
            1,
            R.string.pl_assistant,
            "",
            0,
            1));
        this.actionCode = 5208;
    }

    @Override
    public Task createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return (Task) createRunner(executeService, action, bundle);
    }

    @Override
    public NotificationHelperEdit createActionEdit(ActionEdit actionEdit) {
        return (NotificationHelperEdit) createEdit(actionEdit);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object obj) {
        // obj must be a SettingInput or the cast throws; after that the input is not consulted.
        return getAssistantPermissions(context, (SettingInput) obj);
    }

    public SetAssistant createRunner(ExecuteService executeService, Action action, Bundle bundle) {
        // The bundle parameter is not passed on; SetAssistant receives only the service, the
        // action and this.
        return new SetAssistant(executeService, action, this);
    }

    public String[] getAssistantPermissions(Context context, SettingInput settingInput) {
        // Ignores both parameters and returns PermissionArgs.Companion.getPermissionsOn() for
        // every input.
        return PermissionArgs.Companion.getPermissionsOn();
    }

    @Override
    public Integer getActionCode() {
        return this.actionCode;
    }

    public SetAssistantEdit createEdit(ActionEdit actionEdit) {
        return new SetAssistantEdit(actionEdit, this);
    }

    @Override
    public Setting resolve(Context context, String str) {
        // The given string becomes the value of the Secure key voice_interaction_service; the
        // remaining constructor values are the same on every call.
        return new Setting(SettingScope.Secure, "voice_interaction_service", str, false, 0, 0, 48, null);
    }
}
