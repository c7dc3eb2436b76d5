/*
 * Lists the Drive entries of one folder, or those matching a query, and keeps the ones whose kind
 * the input allows. The base class has already checked the account and sign-in, and it converts
 * Drive errors. The result is an array, possibly empty, in the order drive.list returned.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a Drive folder, or the entries of the top folder whose names contain the query, keeping
 * files, folders or both.
 */
public final class GoogleDriveListRunner extends GoogleDriveRunnerBase<GoogleDriveListInput> {
    public GoogleDriveListRunner(ExecuteService service, Action action, Bundle taskVars, GoogleDriveListAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    protected String getAccount(GoogleDriveListInput input) {
        return input.getAccount();
    }

    @Override
    protected ActionResult run(GoogleDrive drive, GoogleDriveListInput input) throws Exception {
        // Query mode passes a null folder, and folder mode passes a null query.
        List<DriveMetadataV3> found = input.getType() == ListType.Query ? drive.list(null, input.getQuery()) : drive.list(input.getRemoteFolder(), null);
        // A null choice means no filtering.
        FilesOrFolders kept = input.getFilesOrFolders() != null ? input.getFilesOrFolders() : FilesOrFolders.FilesAndFolders;
        List<DriveMetadataV3> files = new ArrayList<>();
        for (DriveMetadataV3 file : found) {
            // Folders keeps only entries whose isFolder is true, and Files only those where it is
            // false.
            if (kept.matches(file.isFolder())) {
                files.add(file);
            }
        }
        // An empty list gives an empty array, which is still a success.
        return ResultFactory.successResult(files.toArray(new DriveMetadataV3[0]));
    }
}
