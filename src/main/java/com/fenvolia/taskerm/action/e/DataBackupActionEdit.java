package com.fenvolia.taskerm.action.e;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.ResourceStrings;

/**
 * Editor for the data backup action. It fills its text fields from a Google sign-in or a file
 * picker instead of typed input.
 */
public final class DataBackupActionEdit extends ConfigurableActionHelper<DataBackupInput> {
    @Override
    public boolean isValidTarget(int target) {
        return ResourceStrings.contains(Integer.valueOf(target), 1, 0);
    }

    @Override
    public void handleArgs(IndexedHasArgs<Action> args, HelperActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit, DataBackupInput input) {
        if (args.getIndex() == 1) {
            // Index 1 is the Google Drive account field. After a successful sign-in it receives
            // the value from the signed-in account.
            subscribeWithActionEdit(GoogleDriveSignIn.SignInCompanion.signIn$default(GoogleDriveSignIn.INSTANCE, getActionEdit(), false, 2, null), account -> getActionEdit().setArgText(1, ((GoogleSignInAccount) account).c()));
        } else if (args.getIndex() == 0) {
            // Index 0 is the path field. It receives the path chosen in the file picker.
            subscribeWithActionEdit(GenericActionActivitySelectFile.SelectFileCompanion.selectFile$default(GenericActionActivitySelectFile.Companion, getActionEdit(), null, true, 2, null), path -> getActionEdit().setArgText(0, (String) path));
        }
    }

    public DataBackupActionEdit(ActionEdit actionEdit, DataBackupAction actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public Integer[] getOptions() {
        return new Integer[]{0};
    }
}
