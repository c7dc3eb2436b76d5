package com.fenvolia.taskerm.action.googledrive;

/**
 * How a Drive file is named, in the order of R.array.google_drive_download_type_sources.
 */
public enum DownloadType {
    FileId, RemotePath
}
