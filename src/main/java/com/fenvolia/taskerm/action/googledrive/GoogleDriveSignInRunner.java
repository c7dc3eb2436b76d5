/*
 * Runs the sign-in action by reusing the account already signed in to Google on this device, or by
 * running the interactive sign-in when there is none. It then checks that account against the
 * optional expected one and outputs its e-mail as an OutputGoogleDriveSignIn.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Makes sure the Drive actions are signed in, to the given account when one is set: when nobody
 * is signed in the user is asked to sign in.
 */
public final class GoogleDriveSignInRunner extends Task<GoogleDriveSignInInput> {
    public GoogleDriveSignInRunner(ExecuteService service, Action action, Bundle taskVars, GoogleDriveSignInAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(GoogleDriveSignInInput input) {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(getService());
        if (signedIn == null) {
            // Blocks until the sign-in action finishes. A result that is not a success is returned
            // unchanged, and only after a success is the signed-in account read again.
            ActionResult result = new GenericActionGoogleDriveSignIn().run(getService()).blockingGet();
            if (!result.isSuccess()) {
                return result;
            }
            signedIn = GoogleSignIn.getLastSignedInAccount(getService());
        }
        String wanted = input.getAccount();
        // The expected account is trimmed and compared ignoring case, so a stray space or
        // upper-case letters in the setting don't cause a mismatch. A null expected account
        // accepts whichever account is signed in.
        if (wanted != null && !wanted.trim().equalsIgnoreCase(signedIn.getEmail())) {
            return new ErrorResult("Signed in to Google Drive as " + signedIn.getEmail() + ", not as " + wanted.trim());
        }
        return ResultFactory.successResult(new OutputGoogleDriveSignIn(signedIn.getEmail()));
    }
}
