package com.fenvolia.taskerm.action.googledrive;

/**
 * Whether the file goes to the trash or comes back out of it, in the order of
 * R.array.google_drive_trash_type_sources.
 */
public enum TrashValue {
    Trash, Untrash
}
