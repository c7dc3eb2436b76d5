package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps initializer. With no map service to set up it only records that
 * the map views of this process were initialised, and answers 0 (success).
 */
public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        initialized = true;
        return 0;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
