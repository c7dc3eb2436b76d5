package com.fenvolia.taskerm.location;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * What the location picker asks: its title (the app's name when null), whether a radius is picked
 * too, and the location it starts at (the last known one when null).
 */
public final class LocationArgs {
    private final String title;
    private final Boolean selectRadius;
    private final LocationInfo initial;

    public LocationArgs(String title, Boolean selectRadius, LocationInfo initial) {
        this.title = title;
        this.selectRadius = selectRadius;
        this.initial = initial;
    }

    // Default-arguments form: bit 1 of mask leaves out the title, bit 2 the radius choice.
    public LocationArgs(String title, Boolean selectRadius, LocationInfo initial, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : title, (mask & 2) != 0 ? Boolean.FALSE : selectRadius, initial);
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean getSelectRadius() {
        return Boolean.TRUE.equals(this.selectRadius);
    }

    public final LocationInfo getInitial() {
        return this.initial;
    }
}
