/*
 * Holds the trash action's settings as mutable fields. The @InputField index on each getter ties
 * it to an argument position: account 1, trash value 2, type 3, file id 4, remote folder 5, remote
 * file name 6, remote name 7. outputClass has no index. Defaults come from the mask constructor,
 * which leaves every field null except outputClass, set to DriveMetadataV3.class.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GoogleDriveTrashInput {
    private String account;
    private String fileId;
    private Class<DriveMetadataV3> outputClass;
    private String remoteFileName;
    private String remoteFolder;
    private String remoteName;
    private TrashValue trashValue;
    private TrashType type;

    public GoogleDriveTrashInput() {
        // 255 sets all eight mask bits, so this builds the all-defaults input, the same one
        // GoogleDriveTrashAction.createInput builds.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public GoogleDriveTrashInput(String account, TrashType type, String fileId, String remoteFolder, String remoteFileName, String remoteName, TrashValue trashValue, Class<DriveMetadataV3> outputClass) {
        // Stores every argument as given with no checks, so null is accepted for each field,
        // including outputClass.
        this.account = account;
        this.type = type;
        this.fileId = fileId;
        this.remoteFolder = remoteFolder;
        this.remoteFileName = remoteFileName;
        this.remoteName = remoteName;
        this.trashValue = trashValue;
        this.outputClass = outputClass;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with its default.
    public GoogleDriveTrashInput(String account, TrashType type, String fileId, String remoteFolder, String remoteFileName, String remoteName, TrashValue trashValue, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // The bit worth 2^(n-1) covers the n-th argument. For example, mask 129 (128 + 1) nulls
        // the account and sets outputClass to DriveMetadataV3.class while keeping type, fileId and
        // the rest. Mask 0 keeps every argument, and marker is never read.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (TrashType) null : type, (mask & 4) != 0 ? (String) null : fileId, (mask & 8) != 0 ? (String) null : remoteFolder, (mask & 16) != 0 ? (String) null : remoteFileName, (mask & 32) != 0 ? (String) null : remoteName, (mask & 64) != 0 ? (TrashValue) null : trashValue, (mask & 128) != 0 ? DriveMetadataV3.class : outputClass);
    }

    @InputField(index = 1)
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    @InputField(index = 3)
    public final TrashType getType() {
        return this.type;
    }

    public final void setType(TrashType type) {
        this.type = type;
    }

    @InputField(index = 4)
    public final String getFileId() {
        return this.fileId;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @InputField(index = 5)
    public final String getRemoteFolder() {
        return this.remoteFolder;
    }

    public final void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    @InputField(index = 6)
    public final String getRemoteFileName() {
        return this.remoteFileName;
    }

    public final void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    @InputField(index = 7)
    public final String getRemoteName() {
        return this.remoteName;
    }

    public final void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    /**
     * Declared after the other getters but bound to index 2, so argument order differs from field
     * order here.
     */
    @InputField(index = 2)
    public final TrashValue getTrashValue() {
        return this.trashValue;
    }

    public final void setTrashValue(TrashValue trashValue) {
        this.trashValue = trashValue;
    }

    public final Class<DriveMetadataV3> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<DriveMetadataV3> outputClass) {
        this.outputClass = outputClass;
    }
}
