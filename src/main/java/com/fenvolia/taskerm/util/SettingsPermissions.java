package com.fenvolia.taskerm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class SettingsPermissions {
    private SettingsPermissions() {
    }

    /**
     * WRITE_SECURE_SETTINGS can only be granted over ADB.
     */
    public static boolean canWriteSecureSettings(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }
}
