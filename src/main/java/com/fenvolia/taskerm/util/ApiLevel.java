package com.fenvolia.taskerm.util;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public final class ApiLevel {
    private ApiLevel() {
    }

    public static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isBelowPie() {
        return !isAtLeastPie();
    }

    public static boolean isBelowAndroid10() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * The hidden WifiManager hotspot switch is only there before Android 8.
     */
    public static boolean hasTetherApi() {
        return !isOreoOrAbove();
    }
}
