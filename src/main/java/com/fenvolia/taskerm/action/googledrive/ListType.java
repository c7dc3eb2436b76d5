package com.fenvolia.taskerm.action.googledrive;

/**
 * What the list action lists, in the order of R.array.google_drive_list_type_sources.
 */
public enum ListType {
    RemoteFolder, Query
}
