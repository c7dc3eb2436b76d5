package com.fenvolia.taskerm.share;

import android.content.Context;

import selvevio.yamus.autoplay.clone.Storage;

/**
 * Whether a file the user exports is offered for sharing right away (pref "shareAfterExport").
 */
public final class AutoShare {

    private AutoShare() {
    }

    public static boolean isEnabled(Context context) {
        return Storage.getPrefs(context).getBoolean("shareAfterExport", false);
    }
}
