package com.fenvolia.taskerm.util;

/**
 * The app version codes in which an item was added and last changed.
 */
public final class ItemVersions {
    private final int added;
    private final int changed;

    public ItemVersions(int added, int changed) {
        this.added = added;
        this.changed = changed;
    }

    public final int getAdded() {
        return this.added;
    }

    public final int getChanged() {
        return this.changed;
    }
}
