package com.fenvolia.taskerm.location;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingsWriter;

import io.reactivex.Single;

/**
 * Reads and switches the location mode (needs the secure settings permission to switch).
 */
public final class LocationSettings {
    private static final long DEFAULT_WAIT_MS = 5000;

    private LocationSettings() {
    }

    public static LocationMode getMode(Context context) {
        String value = SettingsWriter.get(context, LocationMode.getSettingDefinition()).blockingGet();
        LocationMode[] modes = LocationMode.values();
        try {
            int mode = Integer.parseInt(value.trim());
            return mode >= 0 && mode < modes.length ? modes[mode] : LocationMode.Off;
        } catch (NumberFormatException e) {
            return LocationMode.Off;
        }
    }

    /**
     * Writes the mode, then waits up to waitMs for the device to report it: true once it does.
     */
    public static Single<Boolean> setMode(Context context, LocationMode mode, long waitMs) {
        return SettingsWriter.set(context, new Setting(LocationMode.getSettingDefinition(), String.valueOf(mode.ordinal())))
                .map(written -> {
                    long end = SystemClock.elapsedRealtime() + waitMs;
                    while (written && getMode(context) != mode && SystemClock.elapsedRealtime() < end) {
                        SystemClock.sleep(100);
                    }
                    return written && getMode(context) == mode;
                });
    }

    // Default-arguments form: bit 2 of mask waits the default time.
    public static Single<Boolean> setMode$default(Context context, LocationMode mode, long waitMs, int mask, Object marker) {
        return setMode(context, mode, (mask & 2) != 0 ? DEFAULT_WAIT_MS : waitMs);
    }

    /**
     * Puts back a mode saved with getMode; a failure leaves the current mode.
     */
    public static void restoreMode(Context context, LocationMode mode) {
        setMode(context, mode, 0).onErrorReturnItem(false).blockingGet();
    }
}
