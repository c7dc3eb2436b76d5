/*
 * Edit helper for the backup action, giving arguments 0 and 1 a picker. Choosing one starts an
 * asynchronous flow whose result overwrites that argument's text. Index 1 runs Google Drive
 * sign-in and stores the account's e-mail, while index 0 opens file selection and stores the
 * chosen path.
 */
package com.fenvolia.taskerm.action.e;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

public final class DataBackupActionEdit extends ConfigurableActionHelper<DataBackupInput> {
    @Override
    public boolean isArgSupported(int target) {
        // Only the path and account arguments get a picker, so the include flag is edited without
        // help from this class.
        return target == 1 || target == 0;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, DataBackupInput input) {
        if (args.getIndex() == 1) {
            // Sign-in is started with false. The emitted account's e-mail replaces any text
            // already held by argument 1.
            subscribeWithActionEdit(GoogleDriveSignIn.signIn(getActionEdit(), false), account -> getActionEdit().setArgText(1, ((GoogleSignInAccount) account).getEmail()));
        } else if (args.getIndex() == 0) {
            // The emitted value is cast to String and written as the path in argument 0.
            subscribeWithActionEdit(GenericActionActivitySelectFile.selectFile(getActionEdit()), path -> getActionEdit().setArgText(0, (String) path));
        }
    }

    public DataBackupActionEdit(ActionEdit actionEdit, DataBackupAction actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public Integer[] getArgValues() {
        return new Integer[]{0};
    }
}
