/*
 * Editor for ringer mode actions, typed on RingerModeState to match the state RingerModeAction
 * creates. It only null-checks its two arguments before handing them to ConfigurableActionHelper.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

import kotlin.jvm.internal.Intrinsics;

public final class RingerModeActionEdit extends ConfigurableActionHelper<RingerModeState> {

    public RingerModeActionEdit(ActionEdit actionEdit, ActionBase<RingerModeState, ?, ?> actionBase) {
        // The static helpers run the null checks before super, since a constructor may not run
        // statements before the super call.
        super(requireActionEdit(actionEdit), requireActionBase(actionBase));
    }

    private static ActionEdit requireActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return actionEdit;
    }

    private static ActionBase<RingerModeState, ?, ?> requireActionBase(ActionBase<RingerModeState, ?, ?> actionBase) {
        Intrinsics.checkParameterIsNotNull((Object) actionBase, "actionBase");
        return actionBase;
    }
}
