package com.fenvolia.taskerm.util;

import android.content.Context;

import selvevio.yamus.autoplay.clone.Storage;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * Keeps the event type last picked in the event editor.
     */
    public static void rememberType(Context context, int eventType) {
        Storage.getPrefs(context).edit().putInt("lastEventType", eventType).apply();
    }
}
