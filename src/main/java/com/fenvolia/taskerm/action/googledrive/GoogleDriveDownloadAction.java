/*
 * Registers a Drive download action. The constructor hands ActionBase a spec whose R.string.pl_*
 * entries, after the output variables, run account, type, file id, remote folder, remote file name
 * and local path. Those positions match the indices GoogleDriveDownloadEdit uses: 1 for the
 * account, 3 to 5 for the type-dependent fields and 6 for the local path. The framework's untyped
 * overrides forward to typed factories for the input, editor and runner, and each editor and
 * runner is given this action as its owner.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.HelperHasArgsEdit;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

public final class GoogleDriveDownloadAction extends ActionBase {
    public GoogleDriveDownloadAction() {
        super(new ActionSpec(326, R.string.an_google_drive_download, 51, 4, "google_drive_download", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_google_drive_account, "t:1", 0, 0, 0, R.string.pl_type, "", 0, 1, 1, R.string.pl_file_id, "t:1", 0, 0, 1, R.string.pl_remote_folder, "t:1", 0, 1, 1, R.string.pl_remote_file_name, "t:1:?", 0, 1, 1, R.string.pl_local_path, "t:1", 0, 1));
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
    public Integer getSources(Resources resources, int index, HasArgs hasArgs) {
        // The cast assumes the framework passes an Action; any other HasArgs fails here with a
        // ClassCastException.
        return getTypeSources(resources, index, (Action) hasArgs);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    public Integer getTypeSources(Resources res, int index, Action action) {
        // Returns the same array resource for every index; res, index and action are not read.
        return Integer.valueOf(R.array.google_drive_download_type_sources);
    }

    public GoogleDriveDownloadInput createInput() {
        // Seven null value arguments are followed by 127, the value with its low seven bits set.
        return new GoogleDriveDownloadInput(null, null, null, null, null, null, null, 127, null);
    }

    public GoogleDriveDownloadEdit createEdit(ActionEdit actionEdit) {
        return new GoogleDriveDownloadEdit(actionEdit, this);
    }

    public GoogleDriveDownloadRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveDownloadRunner(service, action, taskVars, this);
    }

    @Override
    public Integer getActionCode() {
        // Shares the code 5149 with the list, trash and upload actions; only sign-in returns a
        // different one.
        return Integer.valueOf(5149);
    }
}
