/*
 * Tells whether the app's own process has been granted WRITE_SECURE_SETTINGS.
 */
package com.fenvolia.taskerm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class SettingsPermissions {
    private SettingsPermissions() {
    }

    /**
     * WRITE_SECURE_SETTINGS can only be granted over ADB.
     */
    public static boolean canWriteSecureSettings(Context context) {
        // The check uses this process's pid and uid, so the answer is about the app itself and not
        // about any caller.
        return context.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
