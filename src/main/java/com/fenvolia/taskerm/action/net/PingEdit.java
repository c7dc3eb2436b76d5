package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of Ping: the host must be given.
 */
public final class PingEdit extends ConfigurableActionHelper<PingArgs> {
    public PingEdit(ActionEdit actionEdit, PingAction pingAction) {
        super(actionEdit, pingAction);
    }

    @Override
    public boolean isArgRequired(int argNo) {
        return argNo == 0;
    }
}
