package com.fenvolia.taskerm.display;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.fenvolia.taskerm.util.ScreenState;

import java.util.concurrent.TimeoutException;

import io.reactivex.Single;

/**
 * Stands in for the device's own way of turning the display off without locking it: sets the
 * system screen-off timeout to its shortest (and, with dim, the brightness to the lowest), waits
 * until the display is off and puts both settings back. Needs the write settings permission.
 */
public final class ScreenTurnOff {
    private static final int SHORTEST_TIMEOUT_MS = 1000;
    private static final long WAIT_MS = 15000;
    private final Context context;

    public ScreenTurnOff(Context context) {
        this.context = context;
    }

    /**
     * Waits for the display to go off. TimeoutException: it stayed on, because someone kept
     * touching it.
     */
    public Single<Boolean> turnOff(boolean dim) throws TimeoutException {
        ContentResolver resolver = this.context.getContentResolver();
        String timeout = Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
        String brightness = Settings.System.getString(resolver, Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, SHORTEST_TIMEOUT_MS);
        if (dim) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        }
        try {
            long end = SystemClock.uptimeMillis() + WAIT_MS;
            while (new ScreenState(this.context).isOn()) {
                if (SystemClock.uptimeMillis() >= end) {
                    throw new TimeoutException("The display stayed on");
                }
                SystemClock.sleep(200);
            }
        } finally {
            if (timeout != null) {
                Settings.System.putString(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            }
            if (dim && brightness != null) {
                Settings.System.putString(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            }
        }
        return Single.just(true);
    }
}
