/*
 * Editor helper for the list action. Argument 1 gets a sign-in picker that writes the account
 * email back. Arguments 4 and 5 are shown or hidden according to the list type held in the current
 * input. onArgChanged re-runs that check after every argument change, so switching the type swaps
 * which of the two fields appears.
 */
package com.fenvolia.taskerm.action.googledrive;

import io.reactivex.functions.Consumer;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.Extensions;

public final class GoogleDriveListEdit extends ConfigurableActionHelper<GoogleDriveListInput> {
    public GoogleDriveListEdit(ActionEdit actionEdit, ActionBase<GoogleDriveListInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int index) {
        // Only the account argument has a picker, so onArgsSelected acts for index 1 alone.
        return Extensions.isAnyOf(Integer.valueOf(index), new Object[]{Integer.valueOf(1)});
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, GoogleDriveListInput googleDriveListInput) {
        if (args.getIndex() == 1) {
            // The emitted GoogleSignInAccount reaches the Consumer, which casts it and stores its
            // email as the text of argument 1. The editor must be an Activity for the cast here to
            // succeed.
            subscribeWithActionEdit(GoogleDriveSignIn.signIn((Activity) getActionEdit(), false), new Consumer() {
                @Override
                public void accept(Object o) {
                    onSignedIn((GoogleSignInAccount) o);
                }

                public final void onSignedIn(GoogleSignInAccount it) {
                    GoogleDriveListEdit.this.getActionEdit().setArgText(1, it.getEmail());
                }
            });
        }
    }

    @Override
    public boolean isArgHidden(int index) {
        if (!Extensions.isAnyOf(Integer.valueOf(index), new Object[]{Integer.valueOf(4), Integer.valueOf(5)})) {
            return false;
        }
        GoogleDriveListInput input = getInput();
        if (Extensions.isAnyOf(Integer.valueOf(index), new Object[]{Integer.valueOf(4)})) {
            // Index 4 shows only for RemoteFolder and index 5 only for Query, so at most one of
            // them is visible. A null type hides both.
            return input.getType() != ListType.RemoteFolder;
        } else if (index == 5) {
            return input.getType() != ListType.Query;
        } else {
            return false;
        }
    }

    @Override
    public void onArgChanged(int newIndex, int oldIndex) {
        super.onArgChanged(newIndex, oldIndex);
        // The base handling runs first, then only indices 4 and 5 are refreshed.
        getActionEdit().updateArgVisibility(new int[]{4, 5});
    }
}
