/*
 * Lets the account field, argument 1, be filled by signing in. Selecting it runs the interactive
 * Google sign-in and writes the chosen account's e-mail into that field.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

/**
 * Editor for the sign in action: the account button signs in and fills in its e-mail.
 */
public final class GoogleDriveSignInEdit extends ConfigurableActionHelper<GoogleDriveSignInInput> {
    public GoogleDriveSignInEdit(ActionEdit actionEdit, GoogleDriveSignInAction actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int index) {
        // The account field, index 1, is the only one that reacts to selection; argument 2 gets no
        // button.
        return index == 1;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helper, GoogleDriveSignInInput input) {
        subscribe(GoogleDriveSignIn.signIn(getActionEdit(), false), account -> getActionEdit().setArgText(1, account.getEmail()));
    }
}
