package com.fenvolia.taskerm.util;

import android.content.Context;

import selvevio.yamus.autoplay.clone.Storage;

/**
 * Whether one of the app's input dialogs is on screen, kept in the state preferences.
 */
public final class DialogState {
    private DialogState() {
    }

    public static void setShowing(Context context, boolean showing) {
        Storage.getStatePrefs(context).edit().putBoolean("dialogShowing", showing).apply();
    }
}
