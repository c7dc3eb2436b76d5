/*
 * Registers the Drive list action. The constructor passes ActionBase a spec whose R.string.pl_*
 * entries, after the output variables, run account, type, files or folders, remote folder and
 * query. GoogleDriveListEdit relies on these positions: 1 for the account, with 4 and 5 shown by
 * type. The untyped framework overrides forward to typed factories for the input, editor and
 * runner. getTypeSources supplies the choice lists for the two selector arguments at indices 2 and
 * 3.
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

public final class GoogleDriveListAction extends ActionBase {
    public GoogleDriveListAction() {
        super(new ActionSpec(324, R.string.an_google_drive_list, 51, 4, "google_drive_list", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_google_drive_account, "t:1", 0, 0, 0, R.string.pl_type, "", 0, 1, 0, R.string.pl_files_or_folders, "", 0, 1, 1, R.string.pl_remote_folder, "t:1:?", 0, 1, 1, R.string.pl_query, "t:1", 0, 1));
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
        // The framework supplies the index. The cast fails for any HasArgs that is not an Action.
        return getTypeSources(resources, index, (Action) hasArgs);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    public Integer getTypeSources(Resources res, int index, Action action) {
        // Index 2 (type) and index 3 (files or folders) each get their own array; every other
        // index, including the account and query, returns -1.
        if (index == 2) {
            return Integer.valueOf(R.array.google_drive_list_type_sources);
        }
        if (index != 3) {
            return Integer.valueOf(-1);
        }
        return Integer.valueOf(R.array.google_drive_files_or_folders_sources);
    }

    public GoogleDriveListInput createInput() {
        // Six null value arguments are followed by 63, the value with its low six bits set.
        return new GoogleDriveListInput(null, null, null, null, null, null, 63, null);
    }

    public GoogleDriveListEdit createEdit(ActionEdit actionEdit) {
        return new GoogleDriveListEdit(actionEdit, this);
    }

    public GoogleDriveListRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveListRunner(service, action, taskVars, this);
    }

    @Override
    public Integer getActionCode() {
        // Same code as the download, trash and upload actions.
        return Integer.valueOf(5149);
    }
}
