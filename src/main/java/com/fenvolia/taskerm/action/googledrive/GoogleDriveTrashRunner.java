package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Moves a Drive file (by id, or by folder and name) to the trash, or back out of it.
 */
public final class GoogleDriveTrashRunner extends GoogleDriveRunnerBase<GoogleDriveTrashInput> {
    public GoogleDriveTrashRunner(ExecuteService service, Action action, Bundle taskVars, GoogleDriveTrashAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    protected String getAccount(GoogleDriveTrashInput input) {
        return input.getAccount();
    }

    /**
     * By name, the remote file name is looked for, else the remote name.
     */
    @Override
    protected ActionResult run(GoogleDrive drive, GoogleDriveTrashInput input) throws Exception {
        String name = input.getRemoteFileName() != null ? input.getRemoteFileName() : input.getRemoteName();
        DriveMetadataV3 file = findFile(drive, input.getType() != TrashType.RemotePath, input.getFileId(), input.getRemoteFolder(), name);
        return ResultFactory.successResult(drive.setTrashed(file.getId(), input.getTrashValue() != TrashValue.Untrash));
    }
}
