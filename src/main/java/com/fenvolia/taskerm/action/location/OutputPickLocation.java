/*
 * Wraps a picked map location and exposes its latitude, longitude, combined coordinates and radius
 * as output variables under the "pl" prefix. Each getter reads from the wrapped location on every
 * call and stores nothing of its own.
 */
package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.location.PickedLocation;

/**
 * The location picked on the map, with its radius when one was selected.
 */
@TaskerOutputObject(varPrefix = "pl")
public final class OutputPickLocation {
    private final PickedLocation location;

    public OutputPickLocation(PickedLocation location) {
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
        // Joins the two doubles with a comma using Java's default double text. For example,
        // latitude 52.5 and longitude 13.4 give "52.5,13.4", with no spaces and no fixed number of
        // decimals.
        return this.location.getLatitude() + "," + this.location.getLongitude();
    }

    @TaskerOutputVariable(name = "radius", labelResId = R.string.pl_radius)
    public final Integer getRadius() {
        return this.location.getRadius();
    }
}
