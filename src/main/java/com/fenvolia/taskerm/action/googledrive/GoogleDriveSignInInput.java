/*
 * Holds the sign-in action's settings: the expected account at input index 1 and the full-access
 * flag at index 2, both null until set. outputClass names the type the action outputs,
 * OutputGoogleDriveSignIn by default.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Google Drive sign in action.
 */
public final class GoogleDriveSignInInput {
    private String account;
    private Boolean fullAccess;
    private Class<OutputGoogleDriveSignIn> outputClass;

    public GoogleDriveSignInInput() {
        // Mask 7 sets bits 1, 2 and 4, so all three arguments take their defaults: account and
        // fullAccess stay null and outputClass becomes OutputGoogleDriveSignIn.class.
        this(null, null, null, 7, null);
    }

    public GoogleDriveSignInInput(String account, Boolean fullAccess, Class<OutputGoogleDriveSignIn> outputClass) {
        this.account = account;
        this.fullAccess = fullAccess;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public GoogleDriveSignInInput(String account, Boolean fullAccess, Class<OutputGoogleDriveSignIn> outputClass, int mask, DefaultConstructorMarker marker) {
        // Only outputClass has a non-null default. For example, mask 4 keeps the given account and
        // flag but forces OutputGoogleDriveSignIn.class.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (Boolean) null : fullAccess, (mask & 4) != 0 ? OutputGoogleDriveSignIn.class : outputClass);
    }

    @InputField(index = 1)
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    @InputField(index = 2)
    public final Boolean getFullAccess() {
        return this.fullAccess;
    }

    public final void setFullAccess(Boolean fullAccess) {
        this.fullAccess = fullAccess;
    }

    public final Class<OutputGoogleDriveSignIn> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputGoogleDriveSignIn> outputClass) {
        this.outputClass = outputClass;
    }
}
