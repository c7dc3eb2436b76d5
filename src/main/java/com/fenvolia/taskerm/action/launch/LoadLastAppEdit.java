/*
 * Editor for the load-last-app action that adds no behaviour of its own and only fixes the input
 * type to LoadLastAppInput for ConfigurableActionHelper.
 */
package com.fenvolia.taskerm.action.launch;

import selvevio.yamus.autoplay.clone.ActionEdit;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

public final class LoadLastAppEdit extends ConfigurableActionHelper<LoadLastAppInput> {
    public LoadLastAppEdit(ActionEdit actionEdit, ActionBase<LoadLastAppInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }
}
