/*
 * Base for the Drive action runners: execute checks the account, binds a GoogleDrive to the
 * signed-in e-mail and calls the subclass's run. Subclasses supply getAccount and run, and execute
 * is final, so every subclass goes through the same checks. ApiException and FileNotFoundException
 * thrown by run become error results, while other exceptions pass to the caller. findFile resolves
 * a file by id or by folder and name for subclasses, and it reports a miss as
 * FileNotFoundException so that execute turns it into a message.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ThrowableHelpersKt;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import java.io.FileNotFoundException;

/**
 * Runner of a Drive action that works on the files of an account: the account must be the one
 * signed in (with the Google Drive Sign In action), and Drive's errors become the action's.
 */
public abstract class GoogleDriveRunnerBase<TInput> extends Task<TInput> {
    public GoogleDriveRunnerBase(ExecuteService service, Action action, Bundle taskVars, ActionBase<TInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    /**
     * The account as entered; execute trims it before every check.
     */
    protected abstract String getAccount(TInput input);

    protected abstract ActionResult run(GoogleDrive drive, TInput input) throws Exception;

    @Override
    public final ActionResult execute(TInput input) throws Exception {
        String account = getAccount(input);
        // A blank account fails before any Google call: "  " trims to empty.
        if (account == null || account.trim().length() == 0) {
            return new ErrorResult("No Google Drive account set");
        }
        // Only the last signed-in account is compared; the input is never used to sign in.
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(getService());
        // Compared case-insensitively after trimming, so an input that differs in case or
        // surrounding spaces still matches.
        if (signedIn == null || !signedIn.getEmail().equalsIgnoreCase(account.trim())) {
            return new ErrorResult("Not signed in to Google Drive as " + account.trim() + ". Use the Google Drive Sign In action first.");
        }
        try {
            // Built with the signed-in e-mail rather than the raw input.
            return run(new GoogleDrive(getService(), signedIn.getEmail()), input);
        } catch (ApiException e) {
            // Joins Google's readable text and the exception's own message in parentheses.
            return new ErrorResult(ThrowableHelpersKt.googleErrorMessage(e) + " (" + e.getMessage() + ")");
        } catch (FileNotFoundException e) {
            // Messages such as those from findFile are shown as they are.
            return new ErrorResult(e.getMessage());
        }
    }

    /**
     * The file to work on, by id or by folder and name; FileNotFoundException when there is none.
     */
    protected static DriveMetadataV3 findFile(GoogleDrive drive, boolean byId, String fileId, String folder, String name) throws Exception {
        // By id, the folder and name arguments are ignored.
        if (byId) {
            if (fileId == null) {
                throw new FileNotFoundException("No file id set");
            }
            return drive.get(fileId);
        }
        // The name is checked before any lookup; the folder may be null.
        if (name == null) {
            throw new FileNotFoundException("No remote file name set");
        }
        DriveMetadataV3 file = drive.find(folder, name);
        if (file == null) {
            // A null folder is shown as "/".
            throw new FileNotFoundException("No file named " + name + " in the Google Drive folder " + (folder != null ? folder : "/"));
        }
        return file;
    }
}
