/*
 * Registers the Drive upload action. After the output variables, the spec's R.string.pl_* entries
 * run account, data or file, remote file name, remote folder and content description, then
 * settings for overwrite if exists and public sharing. The framework's untyped overrides forward
 * to typed factories for the input, editor and runner, and each is given this action as its owner.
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

public final class GoogleDriveUploadFileAction extends ActionBase {
    public GoogleDriveUploadFileAction() {
        super(new ActionSpec(321, R.string.an_google_drive_upload_file, 51, 4, "google_drive_upload_file", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_google_drive_account, "t:1", 0, 0, 1, R.string.pl_data_or_file, "t:3", 0, 1, 1, R.string.pl_remote_file_name, "t:1:?", 0, 1, 1, R.string.pl_remote_folder, "t:1:?", 0, 1, 1, R.string.pl_content_description, "t:1:?", 0, 1, 3, R.string.pl_overwrite_if_exists, "", 0, 0, 3, R.string.pl_publicly_share_file, "", 0, 0));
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

    public GoogleDriveUploadFileInput createInput() {
        // Eight null value arguments are followed by 255, the value with its low eight bits set.
        return new GoogleDriveUploadFileInput(null, null, null, null, null, null, null, null, 255, null);
    }

    public GoogleDriveUploadFileEdit createEdit(ActionEdit actionEdit) {
        return new GoogleDriveUploadFileEdit(actionEdit, this);
    }

    public GoogleDriveUploadFileRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveUploadFileRunner(service, action, taskVars, this);
    }

    @Override
    public Integer getActionCode() {
        // Same code as the download, list and trash actions.
        return Integer.valueOf(5149);
    }
}
