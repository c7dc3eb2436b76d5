package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of the input method select action: the system's keyboard picker needs no help from the editor.
 */
public final class InputMethodSelectEdit extends ConfigurableActionHelper<InputMethodSelectArgs> {
    public InputMethodSelectEdit(ActionEdit actionEdit, InputMethodSelectAction actionBase) {
        super(actionEdit, actionBase);
    }
}
