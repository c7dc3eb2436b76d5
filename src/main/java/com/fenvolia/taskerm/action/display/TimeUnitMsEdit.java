/*
 * Configuration editor for the turn-on-screen action that labels every argument, whatever its
 * index, with the unit "ms", matching the millisecond block time that TurnOnScreenExecute reads.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

public final class TimeUnitMsEdit extends ConfigurableActionHelper<TurnOnScreenInput> {
    public TimeUnitMsEdit(ActionEdit actionEdit, ActionBase<TurnOnScreenInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public String getUnit(int i) {
        return "ms";
    }
}
