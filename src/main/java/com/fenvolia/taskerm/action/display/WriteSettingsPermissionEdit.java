/*
 * Checkbox handling for the lock-screen action editor that warns when checkbox 1 is ticked on
 * Android versions below 9. The base handler always runs first, and unticking any box returns true
 * whatever the base handler returned.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.util.ApiLevel;

public final class WriteSettingsPermissionEdit extends ConfigurableActionHelper<LockScreenInput> {
    public WriteSettingsPermissionEdit(ActionEdit actionEdit, ActionBase<LockScreenInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean onCheckboxChanged(int index, boolean checked) {
        boolean handled = super.onCheckboxChanged(index, checked);
        if (!checked) {
            return true;
        }
        if (index != 1) {
            return handled;
        }
        if (ApiLevel.isAtLeastPie()) {
            return handled;
        }
        // The warning dialog is subscribed through the editor's helper, and false is returned
        // instead of the base result.
        getActionEdit().helper.subscribe(DialogsKt.showWarningWithCode(getActionEdit(), 28));
        return false;
    }
}
