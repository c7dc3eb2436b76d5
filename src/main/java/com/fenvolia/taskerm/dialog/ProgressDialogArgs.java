/*
 * An immutable description of a progress dialog: the context to build it in, title and message as
 * resource ids, and whether progress is indeterminate.
 */
package com.fenvolia.taskerm.dialog;

import android.content.Context;

/**
 * What a progress dialog shows. It cannot be cancelled by the user; its owner dismisses it.
 */
public final class ProgressDialogArgs {
    private final Context context;
    private final int titleResId;
    private final int messageResId;
    private final boolean indeterminate;

    /**
     * Title and message are stored as resource ids and nothing is looked up here.
     */
    public ProgressDialogArgs(Context context, int titleResId, int messageResId, boolean indeterminate) {
        this.context = context;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.indeterminate = indeterminate;
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final int getMessageResId() {
        return this.messageResId;
    }

    public final boolean isIndeterminate() {
        return this.indeterminate;
    }

    /**
     * This is not a constructor argument, so every instance reports false.
     */
    public final boolean isCancelable() {
        return false;
    }
}
