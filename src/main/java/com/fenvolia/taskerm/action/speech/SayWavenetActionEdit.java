package com.fenvolia.taskerm.action.speech;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of Say WaveNet: its arguments need no help beyond the editor's own.
 */
public final class SayWavenetActionEdit extends ConfigurableActionHelper<SayWavenetInput> {
    public SayWavenetActionEdit(ActionEdit actionEdit, SayWavenetAction actionBase) {
        super(actionEdit, actionBase);
    }
}
