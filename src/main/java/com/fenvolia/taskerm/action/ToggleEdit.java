/*
 * Edit helper for toggle actions. After the base class applies a configurable, it passes the
 * ActionEdit to an optional callback supplied by ActionBaseToggle.
 */
package com.fenvolia.taskerm.action;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ToggleEdit extends ConfigurableActionHelper<ToggleInput> {
    private final ActionBaseToggle toggleBase;
    private final Function1<ActionEdit, Unit> onToggled;

    @SuppressWarnings("unchecked")
    public ToggleEdit(ActionEdit actionEdit, ActionBaseToggle actionBaseToggle, Function1<? super ActionEdit, Unit> onToggled) {
        super(actionEdit, actionBaseToggle);
        this.toggleBase = actionBaseToggle;
        this.onToggled = (Function1<ActionEdit, Unit>) onToggled;
    }

    @Override
    public void setConfigurable(Action configurable, Integer dialogText) {
        // The callback runs after the base call so it sees the action already applied. With a null
        // callback, only the base behaviour happens.
        super.setConfigurable(configurable, dialogText);
        Function1<ActionEdit, Unit> onToggled = this.onToggled;
        if (onToggled != null) {
            Unit unit = onToggled.invoke(getActionEdit());
        }
    }
}
