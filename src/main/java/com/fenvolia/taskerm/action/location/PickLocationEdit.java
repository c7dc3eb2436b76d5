/*
 * Edit helper for pick-location that adds nothing to ConfigurableActionHelper, so the argument
 * fields are edited with its default behaviour.
 */
package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

public final class PickLocationEdit extends ConfigurableActionHelper<PickLocation_Args> {
    public PickLocationEdit(ActionEdit actionEdit, ActionBase<PickLocation_Args, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
