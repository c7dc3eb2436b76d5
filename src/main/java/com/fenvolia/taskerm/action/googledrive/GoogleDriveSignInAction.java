/*
 * Registers the Drive sign-in action with a spec whose R.string.pl_* entries, after the output
 * variables, are the account and a full-access setting. The framework's untyped calls are
 * forwarded to typed factories for the input, editor and runner, each receiving this action as
 * owner. Unlike the download, list and trash actions, it does not override getSources.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.HelperHasArgsEdit;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

public final class GoogleDriveSignInAction extends ActionBase {
    public GoogleDriveSignInAction() {
        super(new ActionSpec(327, R.string.an_google_drive_sign_in, 51, 4, "google_drive_sign_in", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_google_drive_account, "t:1:?", 0, 0, 3, R.string.pl_full_access, "", 0, 1));
    }

    // Untyped entry points forward to the typed factories below.
    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle bundle) {
        return createRunner(service, action, bundle);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return createEdit((ActionEdit) edit);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    public GoogleDriveSignInInput createInput() {
        // Three null value arguments are followed by 7, the value with its low three bits set.
        return new GoogleDriveSignInInput(null, null, null, 7, null);
    }

    public GoogleDriveSignInEdit createEdit(ActionEdit actionEdit) {
        return new GoogleDriveSignInEdit(actionEdit, this);
    }

    public GoogleDriveSignInRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveSignInRunner(service, action, taskVars, this);
    }

    @Override
    public Integer getActionCode() {
        // The only action among these that returns 5153; the others return 5149.
        return Integer.valueOf(5153);
    }
}
