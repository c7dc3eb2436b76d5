/*
 * Holds the get current location action's settings as nullable fields. Boxed types let every input
 * stay null, which is what the no-argument constructor leaves them as. Eight getters marked
 * InputField expose the inputs, numbered 1 to 8 in field order. outputClass has no such getter and
 * gets OutputGetCurrentLocation.class from the defaults. The mask constructor swaps in the default
 * for each argument whose bit is set, from 1 for timeout up to 256 for outputClass.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the get current location action. Speed and altitude are ValueComparison texts; the near
 * location is "latitude,longitude,radius".
 */
public final class GetCurrentLocation_Args {
    /**
     * Nullable, with no fallback applied here.
     */
    private Integer timeout;
    /**
     * Kept as text, like speed and altitude, rather than as a number.
     */
    private String minAccuracy;
    private String speed;
    private String altitude;
    private String nearLocation;
    /**
     * Both flags are Boolean, so null, false and true are three distinct stored values.
     */
    private Boolean enableLocationIfNeeded;
    private Boolean getLastLocationIfTimeout;
    /**
     * Text input at index 8; kept separate from minAccuracy.
     */
    private String minAccuracySpeed;
    /**
     * Not an input; OutputGetCurrentLocation.class when bit 256 of the mask is set.
     */
    private Class<OutputGetCurrentLocation> outputClass;

    public GetCurrentLocation_Args() {
        // 511 is 2^9 - 1, so all nine bits are set: the eight inputs become null and outputClass
        // becomes OutputGetCurrentLocation.class.
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public GetCurrentLocation_Args(Integer timeout, String minAccuracy, String speed, String altitude, String nearLocation, Boolean enableLocationIfNeeded, Boolean getLastLocationIfTimeout, String minAccuracySpeed, Class<OutputGetCurrentLocation> outputClass) {
        this.timeout = timeout;
        this.minAccuracy = minAccuracy;
        this.speed = speed;
        this.altitude = altitude;
        this.nearLocation = nearLocation;
        this.enableLocationIfNeeded = enableLocationIfNeeded;
        this.getLastLocationIfTimeout = getLastLocationIfTimeout;
        this.minAccuracySpeed = minAccuracySpeed;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public GetCurrentLocation_Args(Integer timeout, String minAccuracy, String speed, String altitude, String nearLocation, Boolean enableLocationIfNeeded, Boolean getLastLocationIfTimeout, String minAccuracySpeed, Class<OutputGetCurrentLocation> outputClass, int mask, DefaultConstructorMarker marker) {
        // For example, mask 257 (1 + 256) nulls timeout and sets OutputGetCurrentLocation.class
        // while the other seven values stay as passed.
        this((mask & 1) != 0 ? (Integer) null : timeout, (mask & 2) != 0 ? (String) null : minAccuracy, (mask & 4) != 0 ? (String) null : speed, (mask & 8) != 0 ? (String) null : altitude, (mask & 16) != 0 ? (String) null : nearLocation, (mask & 32) != 0 ? (Boolean) null : enableLocationIfNeeded, (mask & 64) != 0 ? (Boolean) null : getLastLocationIfTimeout, (mask & 128) != 0 ? (String) null : minAccuracySpeed, (mask & 256) != 0 ? OutputGetCurrentLocation.class : outputClass);
    }

    /**
     * Indices start at 1 and follow field order up to minAccuracySpeed at 8.
     */
    @InputField(index = 1)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @InputField(index = 2)
    public final String getMinAccuracy() {
        return this.minAccuracy;
    }

    public final void setMinAccuracy(String minAccuracy) {
        this.minAccuracy = minAccuracy;
    }

    @InputField(index = 3)
    public final String getSpeed() {
        return this.speed;
    }

    public final void setSpeed(String speed) {
        this.speed = speed;
    }

    @InputField(index = 4)
    public final String getAltitude() {
        return this.altitude;
    }

    public final void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    @InputField(index = 5)
    public final String getNearLocation() {
        return this.nearLocation;
    }

    public final void setNearLocation(String nearLocation) {
        this.nearLocation = nearLocation;
    }

    @InputField(index = 6)
    public final Boolean getEnableLocationIfNeeded() {
        return this.enableLocationIfNeeded;
    }

    public final void setEnableLocationIfNeeded(Boolean enableLocationIfNeeded) {
        this.enableLocationIfNeeded = enableLocationIfNeeded;
    }

    @InputField(index = 7)
    public final Boolean getGetLastLocationIfTimeout() {
        return this.getLastLocationIfTimeout;
    }

    public final void setGetLastLocationIfTimeout(Boolean getLastLocationIfTimeout) {
        this.getLastLocationIfTimeout = getLastLocationIfTimeout;
    }

    @InputField(index = 8)
    public final String getMinAccuracySpeed() {
        return this.minAccuracySpeed;
    }

    public final void setMinAccuracySpeed(String minAccuracySpeed) {
        this.minAccuracySpeed = minAccuracySpeed;
    }

    public final Class<OutputGetCurrentLocation> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputGetCurrentLocation> outputClass) {
        this.outputClass = outputClass;
    }
}
