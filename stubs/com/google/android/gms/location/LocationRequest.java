package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request: how accurate and how often.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Any int is kept here, unlike Play services, which rejects unknown priorities.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return this.priority;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return this.interval;
    }
}
