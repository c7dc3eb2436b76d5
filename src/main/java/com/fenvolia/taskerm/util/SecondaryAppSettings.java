package com.fenvolia.taskerm.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import io.reactivex.Single;

/**
 * The secondary-app entry (launched by the double tap on home) is on while its activity is
 * enabled.
 */
public final class SecondaryAppSettings {
    private SecondaryAppSettings() {
    }

    public static Single<Boolean> setEnabled(Context context, boolean enabled) {
        return Single.fromCallable(() -> {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ActivitySecondaryApp.class),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            return enabled;
        });
    }
}
