/*
 * Fills two upload fields from pickers. The selected index decides whether the Google sign-in runs
 * and writes the account's e-mail into field 1, or the file picker runs and writes the chosen path
 * into field 2.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

/**
 * Editor for the upload action: the account button (1) signs in, the data or file button (2)
 * picks a file.
 */
public final class GoogleDriveUploadFileEdit extends ConfigurableActionHelper<GoogleDriveUploadFileInput> {
    public GoogleDriveUploadFileEdit(ActionEdit actionEdit, GoogleDriveUploadFileAction actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int index) {
        return index == 1 || index == 2;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helper, GoogleDriveUploadFileInput input) {
        // Only indexes 1 and 2 are supported, so any index other than 1 here is the data or file
        // field.
        if (args.getIndex() == 1) {
            subscribe(GoogleDriveSignIn.signIn(getActionEdit(), false), account -> getActionEdit().setArgText(1, account.getEmail()));
        } else {
            subscribe(GenericActionActivitySelectFile.selectFile(getActionEdit()), path -> getActionEdit().setArgText(2, path));
        }
    }
}
