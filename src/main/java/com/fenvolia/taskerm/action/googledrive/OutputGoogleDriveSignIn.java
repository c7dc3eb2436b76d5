/*
 * Carries the signed-in account's e-mail out of the sign-in action, exposed as an output variable
 * with prefix gd and name account.
 */
package com.fenvolia.taskerm.action.googledrive;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The Google account the Drive actions are signed in to.
 */
@TaskerOutputObject(varPrefix = "gd")
public final class OutputGoogleDriveSignIn {
    private final String account;

    public OutputGoogleDriveSignIn(String account) {
        this.account = account;
    }

    @TaskerOutputVariable(name = "account", labelResId = R.string.pl_google_drive_account)
    public final String getAccount() {
        return this.account;
    }
}
