/*
 * Version gates: each Feature stores a minimum SDK and compares it with the running release, and
 * INSTANCE answers the companion-device check.
 */
package com.fenvolia.taskerm.util;

import android.os.Build;

/**
 * Parts of the app that only work from some Android version on.
 */
public final class Features {
    public static final Features INSTANCE = new Features();
    public static final Feature accessibility = new Feature(Build.VERSION_CODES.JELLY_BEAN);
    public static final Feature vpn = new Feature(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    public static final Feature docTree = new Feature(Build.VERSION_CODES.LOLLIPOP);

    private Features() {
    }

    /**
     * Companion-device association needs Android 8.
     */
    public final boolean isUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static final class Feature {
        private final int minSdk;

        Feature(int minSdk) {
            this.minSdk = minSdk;
        }

        public final boolean isAvailable() {
            // docTree needs API 21, so isAvailable is false on 19 and true on 21 or later.
            return Build.VERSION.SDK_INT >= this.minSdk;
        }
    }
}
