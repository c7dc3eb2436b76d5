/*
 * Base editor for notification setting actions that gives subclasses a function mapping a string
 * to a Setting. The function is built once in the constructor and calls the action's resolve with
 * this editor's ActionEdit as the Context.
 */
package com.fenvolia.taskerm.action.notification;

import selvevio.yamus.autoplay.clone.ActionEdit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.settings.Setting;

public abstract class NotificationHelperEdit<TInput extends SettingInput> extends ConfigurableActionHelper<TInput> {
    private final Function1<String, Setting> lookup;

    public NotificationHelperEdit(ActionEdit actionEdit, NotificationActionBase<TInput> actionBase) {
        super(actionEdit, (ActionBase) actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
        // The lookup keeps the action and the ActionEdit, and it casts the ActionEdit to Context
        // on each call.
        this.lookup = (Function1) new NotificationLookup(actionBase, actionEdit);
    }

    protected final Function1<String, Setting> getLookup() {
        return this.lookup;
    }
}
