package com.fenvolia.taskerm.dialog;

import android.app.Activity;

/**
 * A dialog description bound to the activity that shows it.
 */
public abstract class DialogBase {
    private final Activity activity;

    public DialogBase(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return this.activity;
    }
}
