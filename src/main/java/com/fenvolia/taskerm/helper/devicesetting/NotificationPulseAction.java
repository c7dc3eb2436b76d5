/*
 * Notification pulse action: a SettingAction that maps its value onto the notification_light_pulse
 * key in the System scope and runs through an ActionHelper built here. Editing and default input
 * are inherited from SettingAction.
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

public final class NotificationPulseAction extends SettingAction {
    public NotificationPulseAction() {
        super(new ActionSpec(259, R.string.an_notification_pulse, 20, 2, "notification_pulse", 3, R.string.pl_set, "", 0, 1));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The ActionHelper returned by createRunner must be assignable to Task, or this cast
        // throws ClassCastException.
        return (Task) createRunner(service, action, taskVars);
    }

    public ActionHelper createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull((Object) service, "service");
        Intrinsics.checkParameterIsNotNull((Object) action, "action");
        Intrinsics.checkParameterIsNotNull((Object) taskVars, "taskVars");
        // taskVars is only null-checked; the helper gets the service, the action and this
        // instance.
        return new ActionHelper(service, action, this);
    }

    @Override
    public Setting resolve(Context context, String value) {
        // Each call builds a new Setting. The value string is passed to it as given, and the
        // context is only null-checked.
        Intrinsics.checkParameterIsNotNull((Object) context, "context");
        Intrinsics.checkParameterIsNotNull((Object) value, "value");
        // Mask 48 leaves the two trailing numeric arguments at their defaults.
        return new Setting(SettingScope.System, "notification_light_pulse", value, false, 0, 0, 48, null);
    }

}
