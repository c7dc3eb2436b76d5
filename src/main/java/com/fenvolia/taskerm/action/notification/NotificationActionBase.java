/*
 * Abstract base for notification setting actions that fixes the editor type to
 * NotificationHelperEdit and the runner to BaseSettingAction over a SettingInput. Subclasses
 * implement resolve, which NotificationLookup calls to turn a string into a Setting, using the
 * editor as the Context.
 */
package com.fenvolia.taskerm.action.notification;

import selvevio.yamus.autoplay.clone.ActionSpec;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.settings.Setting;

public abstract class NotificationActionBase<TInput extends SettingInput> extends ActionBase<TInput, NotificationHelperEdit<TInput>, BaseSettingAction<TInput>> {
    public abstract Setting resolve(Context context, String str);

    public NotificationActionBase(ActionSpec spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }
}
