/*
 * Holds the list action's inputs: the account, whether to list a folder or run a name query, which
 * kinds of entries to keep, the folder and the query. It also holds the output class. InputField
 * indexes run from 1 to 5, and outputClass has no index. The no-argument constructor leaves every
 * input null and sets the output class to DriveMetadataV3[].class.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Google Drive list action: a folder's content, or the names matching a query.
 */
public final class GoogleDriveListInput {
    private String account;
    /**
     * Only ListType.Query changes what the runner does; any other value, or null, lists
     * remoteFolder.
     */
    private ListType type;
    /**
     * The runner reads null as FilesAndFolders.
     */
    private FilesOrFolders filesOrFolders;
    /**
     * Ignored for a query, which the runner runs with a null folder.
     */
    private String remoteFolder;
    /**
     * Ignored unless type is Query.
     */
    private String query;
    private Class<DriveMetadataV3[]> outputClass;

    public GoogleDriveListInput() {
        // Mask 63 sets bits 1 through 32, so all six arguments take their defaults.
        this(null, null, null, null, null, null, 63, null);
    }

    public GoogleDriveListInput(String account, ListType type, FilesOrFolders filesOrFolders, String remoteFolder, String query, Class<DriveMetadataV3[]> outputClass) {
        this.account = account;
        this.type = type;
        this.filesOrFolders = filesOrFolders;
        this.remoteFolder = remoteFolder;
        this.query = query;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public GoogleDriveListInput(String account, ListType type, FilesOrFolders filesOrFolders, String remoteFolder, String query, Class<DriveMetadataV3[]> outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 32 defaults outputClass to DriveMetadataV3[].class, the type of the array the runner
        // returns, and every other bit gives null. Mask 48, for example, nulls query and sets that
        // class.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (ListType) null : type, (mask & 4) != 0 ? (FilesOrFolders) null : filesOrFolders, (mask & 8) != 0 ? (String) null : remoteFolder, (mask & 16) != 0 ? (String) null : query, (mask & 32) != 0 ? DriveMetadataV3[].class : outputClass);
    }

    @InputField(index = 1)
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    @InputField(index = 2)
    public final ListType getType() {
        return this.type;
    }

    public final void setType(ListType type) {
        this.type = type;
    }

    @InputField(index = 3)
    public final FilesOrFolders getFilesOrFolders() {
        return this.filesOrFolders;
    }

    public final void setFilesOrFolders(FilesOrFolders filesOrFolders) {
        this.filesOrFolders = filesOrFolders;
    }

    @InputField(index = 4)
    public final String getRemoteFolder() {
        return this.remoteFolder;
    }

    public final void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    @InputField(index = 5)
    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final Class<DriveMetadataV3[]> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<DriveMetadataV3[]> outputClass) {
        this.outputClass = outputClass;
    }
}
