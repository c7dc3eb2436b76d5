package com.fenvolia.taskerm.action.googledrive;

/**
 * Which entries the list action keeps, in the order of R.array.google_drive_files_or_folders_sources.
 */
public enum FilesOrFolders {
    FilesAndFolders, Files, Folders;

    public boolean matches(boolean isFolder) {
        return this == FilesAndFolders || (this == Folders) == isFolder;
    }
}
