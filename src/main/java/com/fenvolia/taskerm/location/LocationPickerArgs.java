/*
 * Holds the pick location action's settings as given and turns them into LocationArgs for the
 * picker.
 */
package com.fenvolia.taskerm.location;

/**
 * The pick location action's picker settings; locationAndRadius is "latitude,longitude,radius".
 */
public final class LocationPickerArgs {
    private final String title;
    private final Boolean selectRadius;
    private final String locationAndRadius;

    public LocationPickerArgs(String title, Boolean selectRadius, String locationAndRadius) {
        this.title = title;
        this.selectRadius = selectRadius;
        this.locationAndRadius = locationAndRadius;
    }

    public final LocationArgs toLocationArgs() {
        // A null text, or one without a latitude and longitude, gives a null starting location; a
        // missing or non-numeric radius becomes 0.
        return new LocationArgs(this.title, this.selectRadius, LocationInfo.Companion.fromString(this.locationAndRadius));
    }
}
