package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor with no custom pickers; all of its behaviour comes from ConfigurableActionHelper.
 */
public final class AdbWifiEdit extends ConfigurableActionHelper<AdbWifiInput> {

    public AdbWifiEdit(ActionEdit actionEdit, ActionBase<AdbWifiInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
