/*
 * Carries the upload action's settings from the editor to GoogleDriveUploadFileRunner, and each
 * input is null when unset. Fields 1 to 7 are the account, the data or file path, the remote name,
 * the remote folder, the description, overwrite and public sharing. outputClass names the output
 * type, DriveMetadataV3 by default. The runner reads null overwrite and share flags as false, and
 * a null remote name as the local file's own name.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Google Drive upload action: a file path, or the data itself, and how it is stored.
 */
public final class GoogleDriveUploadFileInput {
    private String account;
    /**
     * Either a path that the runner resolves through the service's storage location, or, when no
     * such regular file exists and it doesn't start with a slash, the literal text to upload.
     */
    private String dataOrFile;
    /**
     * Required when dataOrFile is uploaded as text; for a file it replaces the file's own name.
     */
    private String remoteFileName;
    private String remoteFolder;
    private String description;
    /**
     * Sent to the upload as true only when it is exactly Boolean.TRUE; null counts as false, and
     * the same holds for publiclyShare.
     */
    private Boolean overwrite;
    private Boolean publiclyShare;
    private Class<DriveMetadataV3> outputClass;

    public GoogleDriveUploadFileInput() {
        // Mask 255 sets bits 1 through 128, so all eight arguments default: the seven inputs
        // become null and outputClass becomes DriveMetadataV3.class.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public GoogleDriveUploadFileInput(String account, String dataOrFile, String remoteFileName, String remoteFolder, String description, Boolean overwrite, Boolean publiclyShare, Class<DriveMetadataV3> outputClass) {
        this.account = account;
        this.dataOrFile = dataOrFile;
        this.remoteFileName = remoteFileName;
        this.remoteFolder = remoteFolder;
        this.description = description;
        this.overwrite = overwrite;
        this.publiclyShare = publiclyShare;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public GoogleDriveUploadFileInput(String account, String dataOrFile, String remoteFileName, String remoteFolder, String description, Boolean overwrite, Boolean publiclyShare, Class<DriveMetadataV3> outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 128 is the only one whose default is non-null; the other seven bits reset their
        // argument to null.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (String) null : dataOrFile, (mask & 4) != 0 ? (String) null : remoteFileName, (mask & 8) != 0 ? (String) null : remoteFolder, (mask & 16) != 0 ? (String) null : description, (mask & 32) != 0 ? (Boolean) null : overwrite, (mask & 64) != 0 ? (Boolean) null : publiclyShare, (mask & 128) != 0 ? DriveMetadataV3.class : outputClass);
    }

    @InputField(index = 1)
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    /**
     * Index 2 is also the field that the editor's file picker writes into.
     */
    @InputField(index = 2)
    public final String getDataOrFile() {
        return this.dataOrFile;
    }

    public final void setDataOrFile(String dataOrFile) {
        this.dataOrFile = dataOrFile;
    }

    @InputField(index = 3)
    public final String getRemoteFileName() {
        return this.remoteFileName;
    }

    public final void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    @InputField(index = 4)
    public final String getRemoteFolder() {
        return this.remoteFolder;
    }

    public final void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    @InputField(index = 5)
    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    @InputField(index = 6)
    public final Boolean getOverwrite() {
        return this.overwrite;
    }

    public final void setOverwrite(Boolean overwrite) {
        this.overwrite = overwrite;
    }

    @InputField(index = 7)
    public final Boolean getPubliclyShare() {
        return this.publiclyShare;
    }

    public final void setPubliclyShare(Boolean publiclyShare) {
        this.publiclyShare = publiclyShare;
    }

    public final Class<DriveMetadataV3> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<DriveMetadataV3> outputClass) {
        this.outputClass = outputClass;
    }
}
