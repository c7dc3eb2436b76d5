package com.fenvolia.taskerm.event.datetime;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The configured package filter of an Alarm Changed event, or the package of the next alarm.
 */
public final class AlarmChangedArgs {
    private Bundle outputVariables;
    private String packageName;

    public AlarmChangedArgs(Bundle outputVariables, String packageName) {
        this.outputVariables = outputVariables;
        this.packageName = packageName;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public AlarmChangedArgs(Bundle outputVariables, String packageName, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : outputVariables, (mask & 2) != 0 ? null : packageName);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    @InputField(index = 1)
    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
