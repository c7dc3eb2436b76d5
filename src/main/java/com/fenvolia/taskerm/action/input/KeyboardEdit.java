package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of the keyboard action: the lines to type are plain text.
 */
public final class KeyboardEdit extends ConfigurableActionHelper<KeyboardArgs> {
    public KeyboardEdit(ActionEdit actionEdit, KeyboardAction actionBase) {
        super(actionEdit, actionBase);
    }
}
