package com.fenvolia.taskerm.util;

import android.app.Service;

import selvevio.yamus.autoplay.clone.Log;

public final class ServiceUtil {
    private ServiceUtil() {
    }

    /**
     * Starts the service's log lines under its tag.
     */
    public static void initLogging(Service service, String tag) {
        Log.info(tag, service.getClass().getSimpleName() + " running");
    }

    /**
     * Lets go of the buffered log text.
     */
    public static void release() {
        Log.clearPending();
    }
}
