/*
 * Holds one nullable flag per radio, which the editor fills through InputField indexes 0 to 4.
 * getRadios turns the ticked flags into the comma-separated list that the airplane mode radios
 * setting takes, always in a fixed radio order.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of Airplane Radios: for each radio whether airplane mode turns it off.
 */
public final class AirplaneRadiosArgs extends NetActionInput {
    private Boolean bluetooth;
    private Boolean cell;
    private Boolean nfc;
    private Boolean wifi;
    private Boolean wimax;

    // Default-arguments constructor: bits 1, 2, 4, 8 and 16 of mask leave the five radios unset.
    public AirplaneRadiosArgs(Boolean bluetooth, Boolean cell, Boolean nfc, Boolean wifi, Boolean wimax, int mask, DefaultConstructorMarker marker) {
        // A set mask bit wins over the passed value, so mask 31 leaves all five radios null.
        this.bluetooth = (mask & 1) != 0 ? null : bluetooth;
        this.cell = (mask & 2) != 0 ? null : cell;
        this.nfc = (mask & 4) != 0 ? null : nfc;
        this.wifi = (mask & 8) != 0 ? null : wifi;
        this.wimax = (mask & 16) != 0 ? null : wimax;
    }

    @InputField(index = 0)
    public final Boolean getBluetooth() {
        return this.bluetooth;
    }

    public final void setBluetooth(Boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    @InputField(index = 1)
    public final Boolean getCell() {
        return this.cell;
    }

    public final void setCell(Boolean cell) {
        this.cell = cell;
    }

    @InputField(index = 2)
    public final Boolean getNfc() {
        return this.nfc;
    }

    public final void setNfc(Boolean nfc) {
        this.nfc = nfc;
    }

    @InputField(index = 3)
    public final Boolean getWifi() {
        return this.wifi;
    }

    public final void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }

    @InputField(index = 4)
    public final Boolean getWimax() {
        return this.wimax;
    }

    public final void setWimax(Boolean wimax) {
        this.wimax = wimax;
    }

    /**
     * The ticked radios as the airplane_mode_radios setting lists them: "bluetooth,cell,...".
     */
    public final String getRadios() {
        StringBuilder radios = new StringBuilder();
        // The two arrays must stay in the same order, because ticked[i] decides whether names[i]
        // is written.
        Boolean[] ticked = {this.bluetooth, this.cell, this.nfc, this.wifi, this.wimax};
        String[] names = {"bluetooth", "cell", "nfc", "wifi", "wimax"};
        for (int i = 0; i < names.length; i++) {
            // Boolean.TRUE.equals treats null and false alike, so an unset radio is left out
            // instead of failing on unboxing.
            if (Boolean.TRUE.equals(ticked[i])) {
                // The comma goes before every name but the first. For example, bluetooth and wifi
                // ticked give "bluetooth,wifi", and nothing ticked gives an empty string.
                radios.append(radios.length() > 0 ? "," : "").append(names[i]);
            }
        }
        return radios.toString();
    }
}
