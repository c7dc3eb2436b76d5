package com.fenvolia.taskerm.util;

import android.app.Activity;
import android.content.Intent;

import selvevio.yamus.autoplay.clone.Settings;

public final class BackupHelper {
    private BackupHelper() {
    }

    /**
     * The Google Drive backup is switched on in the app's settings.
     */
    public static void openDriveSettings(Activity activity) {
        activity.startActivity(new Intent(activity, Settings.class));
    }
}
