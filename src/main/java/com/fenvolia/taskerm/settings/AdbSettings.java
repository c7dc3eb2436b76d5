package com.fenvolia.taskerm.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Where the app reaches the device's ADB daemon over the network.
 */
public final class AdbSettings {
    private static final String KEY_PORT = "adbWifiPort";
    private static final int DEFAULT_PORT = 5555;

    private AdbSettings() {
    }

    public static int getPort(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PORT, DEFAULT_PORT);
    }
}
