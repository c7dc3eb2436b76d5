package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Storage;

import android.content.Context;

/**
 * Keeps the last immersive mode that was turned on, for the action's toggle mode.
 */
final class PolicyStore {
    private static final String KEY = "immersiveMode";

    private PolicyStore() {
    }

    static void save(Context context, String mode) {
        Storage.getStatePrefs(context).edit().putString(KEY, mode).apply();
    }

    /**
     * Null when no mode was saved yet.
     */
    static String load(Context context) {
        return Storage.getStatePrefs(context).getString(KEY, null);
    }
}
