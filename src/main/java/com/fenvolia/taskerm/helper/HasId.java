package com.fenvolia.taskerm.helper;

/**
 * A list entry known by an id; its toString() is the text shown for it.
 */
public interface HasId {
    String getId();
}
