/*
 * Default SMS app action: a SettingAction whose resolve targets sms_default_application in the
 * Secure scope and whose runner is a DefaultSmsAppSetting created per execution. Editor and
 * default input come from SettingAction.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;

import kotlin.jvm.internal.Intrinsics;

public final class SmsAppAction extends SettingAction {
    public SmsAppAction() {
        super(new ActionSpec(252, R.string.an_set_sms_app, 90, 0, "set_sms_app", 2, R.string.pl_app, "", 0, 1));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The DefaultSmsAppSetting from createRunner must be assignable to Task, or this cast
        // throws ClassCastException.
        return (Task) createRunner(service, action, taskVars);
    }

    public DefaultSmsAppSetting createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull((Object) service, "service");
        Intrinsics.checkParameterIsNotNull((Object) action, "action");
        Intrinsics.checkParameterIsNotNull((Object) taskVars, "taskVars");
        // Each call builds a new runner from the service, the action and this instance; taskVars
        // is null-checked but not handed on.
        return new DefaultSmsAppSetting(service, action, this);
    }

    @Override
    public Setting resolve(Context context, String value) {
        // Context is only null-checked; the value string reaches the Setting as given.
        Intrinsics.checkParameterIsNotNull((Object) context, "context");
        Intrinsics.checkParameterIsNotNull((Object) value, "value");
        // Mask 48 leaves the two trailing numeric arguments at their defaults.
        return new Setting(SettingScope.Secure, "sms_default_application", value, false, 0, 0, 48, null);
    }
}
