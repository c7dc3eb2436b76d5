package com.fenvolia.taskerm.action.googledrive;

/**
 * How the file to trash is named; the same choices as DownloadType.
 */
public enum TrashType {
    FileId, RemotePath
}
