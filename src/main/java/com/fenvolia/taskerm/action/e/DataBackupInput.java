/*
 * Holds the three values the data backup action reads: a path, a Google Drive account and whether
 * user variables are included. All three are nullable, and the no-argument constructor leaves each
 * of them null. The InputField indexes 0 to 2 tie each getter to an input position.
 */
package com.fenvolia.taskerm.action.e;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the data backup action.
 */
public final class DataBackupInput {
    private String path;
    private String googleDriveAccount;
    private Boolean includeUserVariables;

    public DataBackupInput() {
        // Mask 7 sets bits 1, 2 and 4, so all three arguments take their default, null.
        this(null, null, null, 7, null);
    }

    public DataBackupInput(String path, String googleDriveAccount, Boolean includeUserVariables) {
        this.path = path;
        this.googleDriveAccount = googleDriveAccount;
        this.includeUserVariables = includeUserVariables;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public DataBackupInput(String path, String googleDriveAccount, Boolean includeUserVariables, int mask, DefaultConstructorMarker marker) {
        // Mask 5, for example, nulls path and includeUserVariables but keeps googleDriveAccount as
        // passed.
        this((mask & 1) != 0 ? (String) null : path, (mask & 2) != 0 ? (String) null : googleDriveAccount, (mask & 4) != 0 ? (Boolean) null : includeUserVariables);
    }

    @InputField(index = 0)
    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    @InputField(index = 1)
    public final String getGoogleDriveAccount() {
        return this.googleDriveAccount;
    }

    public final void setGoogleDriveAccount(String googleDriveAccount) {
        this.googleDriveAccount = googleDriveAccount;
    }

    @InputField(index = 2)
    public final Boolean getIncludeUserVariables() {
        return this.includeUserVariables;
    }

    public final void setIncludeUserVariables(Boolean includeUserVariables) {
        this.includeUserVariables = includeUserVariables;
    }
}
