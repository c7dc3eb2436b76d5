/*
 * Turns one android.location.Location into the "gl" output variables. Each getter reads the stored
 * Location on every call, so nothing is computed up front. Optional readings come back as null
 * when the fix lacks them, rather than as the platform's zero default.
 */
package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.R;

import android.location.Location;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The location fix the get current location action got.
 */
@TaskerOutputObject(varPrefix = "gl")
public final class OutputGetCurrentLocation {
    private final Location location;

    public OutputGetCurrentLocation(Location location) {
        this.location = location;
    }

    @TaskerOutputVariable(name = "latitude", labelResId = R.string.pl_latitude)
    public final double getLatitude() {
        return this.location.getLatitude();
    }

    @TaskerOutputVariable(name = "longitude", labelResId = R.string.pl_longitude)
    public final double getLongitude() {
        return this.location.getLongitude();
    }

    @TaskerOutputVariable(name = "coordinates", labelResId = R.string.pl_coordinates)
    public final String getCoordinates() {
        // Joins the two doubles with a comma and no space, so 51.5 and -0.12 give "51.5,-0.12".
        return this.location.getLatitude() + "," + this.location.getLongitude();
    }

    @TaskerOutputVariable(name = "altitude", labelResId = R.string.location_altitude)
    public final Double getAltitude() {
        // Null when the fix has no altitude, so an absent altitude is not reported as 0.
        return this.location.hasAltitude() ? this.location.getAltitude() : null;
    }

    @TaskerOutputVariable(name = "accuracy", labelResId = R.string.pl_accuracy)
    public final Float getAccuracy() {
        return this.location.hasAccuracy() ? this.location.getAccuracy() : null;
    }

    @TaskerOutputVariable(name = "speed", labelResId = R.string.pl_speed_meters_second)
    public final Float getSpeed() {
        // Speed is in metres per second; null when the fix carries none.
        return this.location.hasSpeed() ? this.location.getSpeed() : null;
    }

    @TaskerOutputVariable(name = "speed_accuracy", labelResId = R.string.pl_minimum_accuracy_speed)
    public final Float getSpeedAccuracy() {
        // Null unless the fix has a speed accuracy.
        return this.location.hasSpeedAccuracy() ? this.location.getSpeedAccuracyMetersPerSecond() : null;
    }

    @TaskerOutputVariable(name = "bearing", labelResId = R.string.pl_bearing)
    public final Float getBearing() {
        return this.location.hasBearing() ? this.location.getBearing() : null;
    }

    @TaskerOutputVariable(name = "time_seconds", labelResId = R.string.word_time)
    public final long getTimeSeconds() {
        // Location time is milliseconds since the epoch; integer division drops the remainder, so
        // 1700000001500 ms gives 1700000001 seconds.
        return this.location.getTime() / 1000;
    }

    @TaskerOutputVariable(name = "provider", labelResId = R.string.pl_provider)
    public final String getProvider() {
        return this.location.getProvider();
    }
}
