package com.fenvolia.taskerm.location;

/**
 * A location picked on the map; the radius is null when none was asked for.
 */
public final class PickedLocation {
    private final double latitude;
    private final double longitude;
    private final Integer radius;

    public PickedLocation(double latitude, double longitude, Integer radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final Integer getRadius() {
        return this.radius;
    }
}
