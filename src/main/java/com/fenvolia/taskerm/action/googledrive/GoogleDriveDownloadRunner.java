/*
 * Fetches one Drive file and writes its content to a local file. The base class checks the account
 * and sign-in before run is called, and turns FileNotFoundException and ApiException thrown here
 * into error results. run resolves the local path, finds the remote file by id or by folder and
 * name, and refuses folders. It then writes the download and returns the file's metadata.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.io.File;
import java.nio.file.Files;

/**
 * Downloads a Drive file to the local path (into it, under the Drive name, when it is a folder);
 * without a remote file name the local file's name is looked for.
 */
public final class GoogleDriveDownloadRunner extends GoogleDriveRunnerBase<GoogleDriveDownloadInput> {
    public GoogleDriveDownloadRunner(ExecuteService service, Action action, Bundle taskVars, GoogleDriveDownloadAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    protected String getAccount(GoogleDriveDownloadInput input) {
        return input.getAccount();
    }

    @Override
    protected ActionResult run(GoogleDrive drive, GoogleDriveDownloadInput input) throws Exception {
        // A null from getSDPath is reported as no path set.
        File local = getService().getSDPath(input.getLocalPath(), getActionSpec().getStorageType(), false, true, false);
        if (local == null) {
            return new ErrorResult("No local path set");
        }
        // A local path ending in report.pdf with no remote name, for example, looks up report.pdf
        // in the remote folder; the name is only used for that lookup, not for a lookup by id.
        String name = input.getRemoteFileName() != null ? input.getRemoteFileName() : local.getName();
        // A null download type counts as lookup by id.
        DriveMetadataV3 file = findFile(drive, input.getDownloadType() != DownloadType.RemotePath, input.getFileId(), input.getRemoteFolder(), name);
        if (file.isFolder()) {
            return new ErrorResult("Can't download a folder: " + file.getName());
        }
        // Checked after the lookup so that a directory target gets the Drive name: a local
        // Download directory and a Drive file a.txt write Download/a.txt.
        if (local.isDirectory()) {
            local = new File(local, file.getName());
        }
        // Files.write with no options creates the file or overwrites an existing one.
        Files.write(local.toPath(), drive.download(file.getId()));
        return ResultFactory.successResult(file);
    }
}
