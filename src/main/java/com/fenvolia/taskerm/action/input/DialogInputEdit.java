package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

/**
 * Editor part of the dialog input action: the input type button (5) builds the android InputType
 * from the input type choices.
 */
public final class DialogInputEdit extends ConfigurableActionHelper<DialogInputArgs> {
    public DialogInputEdit(ActionEdit actionEdit, DialogInputAction actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int index) {
        return index == 5;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helper, DialogInputArgs input) {
        subscribe(DialogsKt.pickInputType(getActionEdit()), inputType -> setArgument(5, String.valueOf(inputType)));
    }
}
