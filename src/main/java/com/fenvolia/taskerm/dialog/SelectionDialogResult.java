package com.fenvolia.taskerm.dialog;

/**
 * The item picked in a selection dialog, or null when it was cancelled.
 */
public final class SelectionDialogResult<T> {
    private final T selected;

    public SelectionDialogResult(T selected) {
        this.selected = selected;
    }

    public final T getSelected() {
        return this.selected;
    }
}
