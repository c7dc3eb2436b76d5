package com.fenvolia.taskerm.location;

import android.location.Location;

import kotlin.text.StringsKt;

/**
 * A location with its accuracy (or radius) in metres, as the "latitude,longitude,radius" text of
 * a location argument holds it.
 */
public final class LocationInfo {
    public static final Companion Companion = new Companion();
    private final Location location;
    private final int accuracy;

    public LocationInfo(double latitude, double longitude, int accuracy) {
        this.location = new Location("picked");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
        this.location.setAccuracy(accuracy);
        this.accuracy = accuracy;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }

    @Override
    public String toString() {
        return this.location.getLatitude() + "," + this.location.getLongitude() + "," + this.accuracy;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Null unless the text starts with a latitude and a longitude; a missing or bad radius is 0.
         */
        public final LocationInfo fromString(String text) {
            if (text == null) {
                return null;
            }
            String[] parts = text.split(",");
            Double latitude = parts.length >= 2 ? StringsKt.toDoubleOrNull(parts[0].trim()) : null;
            Double longitude = parts.length >= 2 ? StringsKt.toDoubleOrNull(parts[1].trim()) : null;
            if (latitude == null || longitude == null) {
                return null;
            }
            Double radius = parts.length >= 3 ? StringsKt.toDoubleOrNull(parts[2].trim()) : null;
            return new LocationInfo(latitude, longitude, radius != null ? (int) Math.round(radius) : 0);
        }
    }
}
