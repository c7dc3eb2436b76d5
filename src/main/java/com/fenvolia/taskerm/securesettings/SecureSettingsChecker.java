package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import com.fenvolia.taskerm.util.SettingsPermissions;

import io.reactivex.Single;

/**
 * Tells whether the app may write secure settings (WRITE_SECURE_SETTINGS, granted over ADB).
 */
public final class SecureSettingsChecker {
    private final Context context;

    public SecureSettingsChecker(Context context) {
        this.context = context;
    }

    public Single<Boolean> check() {
        return Single.fromCallable(() -> SettingsPermissions.canWriteSecureSettings(this.context));
    }
}
