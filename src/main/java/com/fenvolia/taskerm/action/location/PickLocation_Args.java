/*
 * Holds the pick location action's input: a title, whether the user may select a radius, an
 * initial location string, and the output class. Each input getter carries its position in the
 * editor through its InputField index, and the output class is not an editor field.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the pick location action; the initial location is "latitude,longitude,radius".
 */
public final class PickLocation_Args {
    private String title;
    private Boolean selectRadius;
    private String locationAndRadius;
    private Class<OutputPickLocation> outputClass;

    public PickLocation_Args() {
        // Mask 15 sets bits 1, 2, 4 and 8. That leaves title, selectRadius and locationAndRadius
        // null and makes outputClass OutputPickLocation.class.
        this(null, null, null, null, 15, null);
    }

    /**
     * Stores the four values exactly as given, with no checks, so a null outputClass stays null
     * here.
     */
    public PickLocation_Args(String title, Boolean selectRadius, String locationAndRadius, Class<OutputPickLocation> outputClass) {
        this.title = title;
        this.selectRadius = selectRadius;
        this.locationAndRadius = locationAndRadius;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public PickLocation_Args(String title, Boolean selectRadius, String locationAndRadius, Class<OutputPickLocation> outputClass, int mask, DefaultConstructorMarker marker) {
        // Unlike the first three arguments, whose default is null, the fourth defaults to
        // OutputPickLocation.class. For example, mask 5 (1 + 4) clears title and locationAndRadius
        // but keeps the passed selectRadius and outputClass.
        this((mask & 1) != 0 ? (String) null : title, (mask & 2) != 0 ? (Boolean) null : selectRadius, (mask & 4) != 0 ? (String) null : locationAndRadius, (mask & 8) != 0 ? OutputPickLocation.class : outputClass);
    }

    @InputField(index = 1)
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @InputField(index = 2)
    public final Boolean getSelectRadius() {
        return this.selectRadius;
    }

    public final void setSelectRadius(Boolean selectRadius) {
        this.selectRadius = selectRadius;
    }

    @InputField(index = 3)
    public final String getLocationAndRadius() {
        return this.locationAndRadius;
    }

    public final void setLocationAndRadius(String locationAndRadius) {
        this.locationAndRadius = locationAndRadius;
    }

    public final Class<OutputPickLocation> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputPickLocation> outputClass) {
        this.outputClass = outputClass;
    }
}
