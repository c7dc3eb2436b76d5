/*
 * Registers the Drive trash action. After the output variables, the spec's R.string.pl_* entries
 * run account, trash value, type, file id, remote folder, remote file name and remote name. That
 * order matches the @InputField indices 1 to 7 in GoogleDriveTrashInput. The untyped framework
 * overrides forward to typed factories for the input, editor and runner, and getTypeSources picks
 * the choice list for the two selector arguments.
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

public final class GoogleDriveTrashAction extends ActionBase {
    public GoogleDriveTrashAction() {
        super(new ActionSpec(325, R.string.an_google_drive_trash, 51, 4, "google_drive_trash", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_google_drive_account, "t:1", 0, 0, 0, R.string.pl_trash_value, "", 0, 1, 0, R.string.pl_type, "", 0, 1, 1, R.string.pl_file_id, "t:1", 0, 0, 1, R.string.pl_remote_folder, "t:1", 0, 1, 1, R.string.pl_remote_file_name, "t:1:?", 0, 1, 1, R.string.pl_remote_name, "t:1", 0, 1));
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
        // The cast to Action fails for any other HasArgs.
        return getTypeSources(resources, index, (Action) hasArgs);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    public Integer getTypeSources(Resources res, int index, Action action) {
        // By spec order, index 2 is the trash value and index 3 the type. Index 3 returns the same
        // array as the download action's type, and every other index returns -1.
        switch (index) {
            case 2:
                return Integer.valueOf(R.array.google_drive_trash_type_sources);
            case 3:
                return Integer.valueOf(R.array.google_drive_download_type_sources);
            default:
                return Integer.valueOf(-1);
        }
    }

    public GoogleDriveTrashInput createInput() {
        // Eight null value arguments and 255 are passed. In GoogleDriveTrashInput this mask turns
        // every field into its default: outputClass becomes DriveMetadataV3.class and the rest
        // stay null.
        return new GoogleDriveTrashInput(null, null, null, null, null, null, null, null, 255, null);
    }

    public GoogleDriveTrashEdit createEdit(ActionEdit actionEdit) {
        return new GoogleDriveTrashEdit(actionEdit, this);
    }

    public GoogleDriveTrashRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveTrashRunner(service, action, taskVars, this);
    }

    @Override
    public Integer getActionCode() {
        // Same code as the download, list and upload actions.
        return Integer.valueOf(5149);
    }
}
