package com.fenvolia.taskerm.licence;

/**
 * Stands in for the licence server, which cannot be reached from here. Every licence key is
 * refused, so the app stays unlicensed.
 */
public final class LicenceServer {

    private LicenceServer() {
    }

    /** Asks whether the key licenses this device; the answer is always no. */
    public static boolean check(String deviceId, String key) {
        return false;
    }
}
