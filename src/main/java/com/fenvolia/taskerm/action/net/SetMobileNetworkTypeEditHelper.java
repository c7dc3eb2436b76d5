package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of Set Mobile Network Type. The type is a plain spinner and the SIM card's picker is
 * the editor's own ("simc"), so it adds nothing to the base.
 */
public final class SetMobileNetworkTypeEditHelper extends ConfigurableActionHelper<SetMobileNetworkTypeInput> {
    public SetMobileNetworkTypeEditHelper(ActionEdit actionEdit, SetMobileNetworkTypeAction setMobileNetworkTypeAction) {
        super(actionEdit, setMobileNetworkTypeAction);
    }
}
