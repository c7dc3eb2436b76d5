/*
 * Turns the upload input into bytes, a name and a MIME type, and passes them with the folder,
 * description and flags to GoogleDrive.upload, returning its result as a success. A value naming
 * an existing regular file is read whole. Otherwise a value starting with a slash is an error, and
 * any other value is uploaded as UTF-8 text, which needs a remote name.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Uploads a file (an absolute path, or a name under the storage folder that exists), or else the
 * text itself as data, which then needs a remote file name.
 */
public final class GoogleDriveUploadFileRunner extends GoogleDriveRunnerBase<GoogleDriveUploadFileInput> {
    public GoogleDriveUploadFileRunner(ExecuteService service, Action action, Bundle taskVars, GoogleDriveUploadFileAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    protected String getAccount(GoogleDriveUploadFileInput input) {
        return input.getAccount();
    }

    @Override
    protected ActionResult run(GoogleDrive drive, GoogleDriveUploadFileInput input) throws Exception {
        String dataOrFile = input.getDataOrFile();
        if (dataOrFile == null) {
            return new ErrorResult("Nothing to upload");
        }
        File file = getService().getSDPath(dataOrFile, getActionSpec().getStorageType(), false, false, false);
        String name = input.getRemoteFileName();
        byte[] content;
        String mimeType;
        // A directory or missing file falls through to the cases below. The MIME type is guessed
        // from the local name's extension, so .png gives image/png, and it may be null.
        if (file != null && file.isFile()) {
            content = Files.readAllBytes(file.toPath());
            name = name != null ? name : file.getName();
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
        } else if (dataOrFile.startsWith("/")) {
            return new ErrorResult("No file " + dataOrFile);
        } else if (name == null) {
            return new ErrorResult("Uploading data needs a remote file name");
        } else {
            content = dataOrFile.getBytes(StandardCharsets.UTF_8);
            mimeType = "text/plain";
        }
        // A name with an unrecognised extension yields a null MIME type and is sent as
        // application/octet-stream.
        return ResultFactory.successResult(drive.upload(content, name, input.getRemoteFolder(), mimeType != null ? mimeType : "application/octet-stream",
                input.getDescription(), Boolean.TRUE.equals(input.getOverwrite()), Boolean.TRUE.equals(input.getPubliclyShare())));
    }
}
