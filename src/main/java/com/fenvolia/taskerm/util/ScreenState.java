/*
 * Reports whether the screen is on, by asking PowerManager whether the device is currently
 * interactive.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.os.PowerManager;

public final class ScreenState {
    private final Context context;

    public ScreenState(Context context) {
        this.context = context;
    }

    public final boolean isOn() {
        return this.context.getSystemService(PowerManager.class).isInteractive();
    }
}
