/*
 * Ties field visibility to the trash type. isArgHidden decides for each index, and every field
 * change asks ActionEdit to recompute the visibility of fields 4 to 7, so switching the type shows
 * one set and hides the other.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

/**
 * Editor for the trash action: the account button signs in; only the file id (4), or the folder
 * and names (5 to 7), show, as the type (3) says.
 */
public final class GoogleDriveTrashEdit extends ConfigurableActionHelper<GoogleDriveTrashInput> {
    public GoogleDriveTrashEdit(ActionEdit actionEdit, GoogleDriveTrashAction actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int index) {
        return index == 1;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helper, GoogleDriveTrashInput input) {
        subscribe(GoogleDriveSignIn.signIn(getActionEdit(), false), account -> getActionEdit().setArgText(1, account.getEmail()));
    }

    @Override
    public boolean isArgHidden(int index) {
        if (index < 4) {
            return false;
        }
        // Fields below 4 are always shown. With type RemotePath, field 4 is hidden and fields 5 to
        // 7 are shown; with FileId or a null type, field 4 is shown and fields 5 to 7 are hidden.
        return index == 4 ? getInput().getType() == TrashType.RemotePath : getInput().getType() != TrashType.RemotePath;
    }

    @Override
    public void onArgChanged(int index, int value) {
        super.onArgChanged(index, value);
        getActionEdit().updateArgVisibility(4, 5, 6, 7);
    }
}
