/*
 * Performs the backup. It gets the BackupFileStore for the service, resolves the input path to a
 * file, creates the parent directory if needed and writes the backup there. If an account name is
 * present, it then uploads that same file to Google Drive and returns the upload's result. Each
 * missing prerequisite returns a string error result before anything is written. The upload only
 * runs after the local write succeeds, because it sends the file just written.
 */
package com.fenvolia.taskerm.action.e;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.BackupFileStore;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.backup.GenericActionBackupToGoogleDrive;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.ResultFactory;

import java.io.File;

public final class DataBackupExecution extends Task<DataBackupInput> {

    @Override
    public ActionResult execute(DataBackupInput input) {
        BackupFileStore backupFileStore = BackupFileStore.get(getService());
        // With no store there is nothing to write, so no further steps run.
        if (backupFileStore == null) {
            return ResultFactory.stringErrorResult("No data to backup");
        }
        String path = input.getPath();
        if (path == null) {
            return ResultFactory.stringErrorResult("No path to backup to");
        }
        // The path is resolved with the spec's storage type, and the boolean flags are passed as
        // they stand. A null result ends the action with an error.
        File file = getService().getSDPath(path, getActionSpec().getStorageType(), false, true, false);
        if (file == null) {
            return ResultFactory.stringErrorResult("No file to backup to");
        }
        // writeTo takes a directory and a file name separately, so the resolved file is split into
        // the two.
        String name = file.getName();
        File parentFile = file.getParentFile();
        // Builds the whole missing folder chain so writeTo has a directory to write into.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        Boolean includeUserVariables = input.getIncludeUserVariables();
        // A null flag counts as false, so variables are included only when the flag is explicitly
        // true, mapping to FLAG_VARIABLES and otherwise to 0.
        boolean booleanValue = includeUserVariables != null ? includeUserVariables : false;
        if (backupFileStore.writeTo(getService(), parentFile, name, booleanValue ? BackupFileStore.FLAG_VARIABLES : 0)) {
            String str = input.getGoogleDriveAccount();
            if (str != null) {
                // blockingGet holds this execution until the upload finishes. Its result, success
                // or error, becomes the action's result.
                Object blockingGet = GenericActionBackupToGoogleDrive.backup(getService(), file, str).blockingGet();
                return (ActionResult) blockingGet;
            }
            // Without an account the local write alone counts as success.
            return new ImportSuccess();
        }
        return ResultFactory.stringErrorResult("Local backup failed");
    }

    public DataBackupExecution(ExecuteService service, Action action, Bundle taskVars, ActionBase<DataBackupInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}
