package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of the get voice action: the language comes from the editor's language picker.
 */
public final class GetVoiceEdit extends ConfigurableActionHelper<GetVoiceArgs> {
    public GetVoiceEdit(ActionEdit actionEdit, GetVoiceAction actionBase) {
        super(actionEdit, actionBase);
    }
}
