/*
 * Controls the editor for the download action: which arguments open a picker and which stay
 * visible as the download type changes. Index 1 starts Google sign-in and writes the account's
 * email back. Index 6 opens a file picker and writes the chosen path back. Both results arrive
 * later through subscribeWithActionEdit. Indices 3 to 5 are shown or hidden by the type read from
 * getInput(), and onArgChanged re-checks them after every change.
 */
package com.fenvolia.taskerm.action.googledrive;

import io.reactivex.functions.Consumer;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.Extensions;

public final class GoogleDriveDownloadEdit extends ConfigurableActionHelper<GoogleDriveDownloadInput> {
    public GoogleDriveDownloadEdit(ActionEdit actionEdit, ActionBase<GoogleDriveDownloadInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int index) {
        // Only these two indices reach a real case in onArgsSelected; any other index falls to the
        // default branch and does nothing.
        return Extensions.isAnyOf(Integer.valueOf(index), new Object[]{Integer.valueOf(1), Integer.valueOf(6)});
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, GoogleDriveDownloadInput googleDriveDownloadInput) {
        switch (args.getIndex()) {
            case 1:
                // getActionEdit() is cast to Activity, so the hosting editor must be an Activity
                // for sign-in to start.
                subscribeWithActionEdit(GoogleDriveSignIn.signIn((Activity) getActionEdit(), false), new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onSignedIn((GoogleSignInAccount) o);
                    }

                    public final void onSignedIn(GoogleSignInAccount it) {
                        // Overwrites whatever text argument 1 held with the signed-in account's
                        // email.
                        GoogleDriveDownloadEdit.this.getActionEdit().setArgText(1, it.getEmail());
                    }
                });
                return;
            case 6:
                subscribeWithActionEdit(GenericActionActivitySelectFile.selectFile((Context) getActionEdit()), new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onFileSelected((String) o);
                    }

                    public final void onFileSelected(String it) {
                        GoogleDriveDownloadEdit.this.getActionEdit().setArgText(6, it);
                    }
                });
                return;
            default:
                return;
        }
    }

    @Override
    public boolean isArgHidden(int index) {
        // Any index other than 3, 4 or 5 stays visible, and the method returns before the input is
        // read.
        if (!Extensions.isAnyOf(Integer.valueOf(index), new Object[]{Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5)})) {
            return false;
        }
        GoogleDriveDownloadInput input = getInput();
        switch (index) {
            case 3:
                // For example, with type RemotePath index 3 is hidden while 4 and 5 show. A null
                // type hides all three, since null equals neither constant.
                return input.getDownloadType() != DownloadType.FileId;
            case 4:
            case 5:
                return input.getDownloadType() != DownloadType.RemotePath;
            default:
                return false;
        }
    }

    @Override
    public void onArgChanged(int newIndex, int oldIndex) {
        super.onArgChanged(newIndex, oldIndex);
        // Refreshes after every change, not only a type change, and only once the base class has
        // handled it.
        getActionEdit().updateArgVisibility(new int[]{3, 4, 5});
    }
}
