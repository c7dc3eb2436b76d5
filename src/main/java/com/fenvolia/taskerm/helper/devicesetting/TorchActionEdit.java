/*
 * Editor for torch actions, typed on TorchState to match the state TorchAction creates. It only
 * null-checks its arguments and passes them to ConfigurableActionHelper.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

import kotlin.jvm.internal.Intrinsics;

public final class TorchActionEdit extends ConfigurableActionHelper<TorchState> {

    public TorchActionEdit(ActionEdit actionEdit, ActionBase<TorchState, ?, ?> actionBase) {
        // Static helpers run the null checks first because a constructor may not run statements
        // before super. A null argument throws before the superclass constructor starts.
        super(requireActionEdit(actionEdit), requireActionBase(actionBase));
    }

    private static ActionEdit requireActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return actionEdit;
    }

    private static ActionBase<TorchState, ?, ?> requireActionBase(ActionBase<TorchState, ?, ?> actionBase) {
        Intrinsics.checkParameterIsNotNull((Object) actionBase, "actionBase");
        return actionBase;
    }

}
