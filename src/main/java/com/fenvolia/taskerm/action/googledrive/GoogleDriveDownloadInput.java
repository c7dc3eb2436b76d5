/*
 * Holds the download action's inputs: the account, whether the file is named by id or by folder
 * and name, the id, folder and name, and the local path. It also holds the class of the action's
 * output. The InputField indexes run from 1 to 6, and outputClass has no index. The no-argument
 * constructor leaves every input null and sets the output class to DriveMetadataV3.class. Which of
 * fileId, or remoteFolder with remoteFileName, is used depends on downloadType as
 * GoogleDriveDownloadRunner reads it.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Google Drive download action: the file by id or by folder and name, and where it goes.
 */
public final class GoogleDriveDownloadInput {
    private String account;
    /**
     * Any value other than RemotePath, null included, makes GoogleDriveDownloadRunner look the
     * file up by id.
     */
    private DownloadType downloadType;
    private String fileId;
    private String remoteFolder;
    /**
     * When null, the runner looks for the local file's name instead.
     */
    private String remoteFileName;
    private String localPath;
    private Class<DriveMetadataV3> outputClass;

    public GoogleDriveDownloadInput() {
        // Mask 127 sets all seven bits, 1 through 64, so each argument takes its default.
        this(null, null, null, null, null, null, null, 127, null);
    }

    /**
     * Stores values as given; a null outputClass stays null here, unlike in the default-arguments
     * form.
     */
    public GoogleDriveDownloadInput(String account, DownloadType downloadType, String fileId, String remoteFolder, String remoteFileName, String localPath, Class<DriveMetadataV3> outputClass) {
        this.account = account;
        this.downloadType = downloadType;
        this.fileId = fileId;
        this.remoteFolder = remoteFolder;
        this.remoteFileName = remoteFileName;
        this.localPath = localPath;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public GoogleDriveDownloadInput(String account, DownloadType downloadType, String fileId, String remoteFolder, String remoteFileName, String localPath, Class<DriveMetadataV3> outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 64 is the only bit whose default isn't null: it gives DriveMetadataV3.class. Mask
        // 96, for example, nulls localPath and sets the output class to DriveMetadataV3.class.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (DownloadType) null : downloadType, (mask & 4) != 0 ? (String) null : fileId, (mask & 8) != 0 ? (String) null : remoteFolder, (mask & 16) != 0 ? (String) null : remoteFileName, (mask & 32) != 0 ? (String) null : localPath, (mask & 64) != 0 ? DriveMetadataV3.class : outputClass);
    }

    @InputField(index = 1)
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    @InputField(index = 2)
    public final DownloadType getDownloadType() {
        return this.downloadType;
    }

    public final void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    @InputField(index = 3)
    public final String getFileId() {
        return this.fileId;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @InputField(index = 4)
    public final String getRemoteFolder() {
        return this.remoteFolder;
    }

    public final void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    @InputField(index = 5)
    public final String getRemoteFileName() {
        return this.remoteFileName;
    }

    public final void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    @InputField(index = 6)
    public final String getLocalPath() {
        return this.localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Has no InputField; it matches the DriveMetadataV3 that the runner returns as its success
     * result.
     */
    public final Class<DriveMetadataV3> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<DriveMetadataV3> outputClass) {
        this.outputClass = outputClass;
    }
}
