package com.fenvolia.taskerm.action.system;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of Query Next Alarm: minutes to add to the alarm's time (negative for earlier).
 */
public final class QueryNextAlarmInput {
    private Integer minutesDifference;

    public QueryNextAlarmInput() {
    }

    // Default-arguments constructor: bit 2 of mask leaves the minutes unset. The output variables
    // argument is not kept; OutputQueryNextAlarm names the variables.
    public QueryNextAlarmInput(Bundle outputVariables, Integer minutesDifference, int mask, DefaultConstructorMarker marker) {
        this.minutesDifference = (mask & 2) != 0 ? null : minutesDifference;
    }

    @InputField(index = 1)
    public final Integer getMinutesDifference() {
        return this.minutesDifference;
    }

    public final void setMinutesDifference(Integer minutesDifference) {
        this.minutesDifference = minutesDifference;
    }
}
