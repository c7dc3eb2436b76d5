/*
 * Stay-on-while-plugged-in action: a SettingAction whose resolve targets stay_on_while_plugged_in
 * in the Global scope and whose runner is an IntegerSetting. Editor and default input come from
 * SettingAction.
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

public final class StayOnAction extends SettingAction {
    public StayOnAction() {
        super(new ActionSpec(820, R.string.an_stay_on_while_plugged_in, 40, 2, "stay_on", 0, R.string.pl_mode, "", 0, 1));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The IntegerSetting from createRunner must be assignable to Task, or this cast throws
        // ClassCastException.
        return (Task) createRunner(service, action, taskVars);
    }

    public IntegerSetting createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull((Object) service, "service");
        Intrinsics.checkParameterIsNotNull((Object) action, "action");
        Intrinsics.checkParameterIsNotNull((Object) taskVars, "taskVars");
        // Each execution gets a new runner built from the service, the action and this instance;
        // taskVars is only null-checked.
        return new IntegerSetting(service, action, this);
    }

    @Override
    public Setting resolve(Context context, String value) {
        // The value string reaches the Setting as given; context is used only for its null check.
        Intrinsics.checkParameterIsNotNull((Object) context, "context");
        Intrinsics.checkParameterIsNotNull((Object) value, "value");
        // Mask 48 leaves the two trailing numeric arguments at their defaults.
        return new Setting(SettingScope.Global, "stay_on_while_plugged_in", value, false, 0, 0, 48, null);
    }
}
