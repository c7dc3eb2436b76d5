package com.fenvolia.taskerm.util;

import android.app.Activity;

import selvevio.yamus.autoplay.clone.Log;

public final class Util {
    private Util() {
    }

    /**
     * orientation is an ActivityInfo.SCREEN_ORIENTATION_* value; where names the caller in the log.
     */
    public static void setOrientation(Activity activity, int orientation, String where) {
        Log.debug("Util", where + ": orientation " + orientation);
        activity.setRequestedOrientation(orientation);
    }

    /**
     * The constant at that position, or the first one when the position is out of range.
     */
    public static <E extends Enum<E>> E enumValue(int ordinal, Class<E> type) {
        E[] values = type.getEnumConstants();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : values[0];
    }
}
