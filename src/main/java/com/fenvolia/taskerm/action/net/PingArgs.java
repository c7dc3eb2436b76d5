package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of Ping: the host and how many pings. The three result variables (arguments 2 to 4) are
 * names, which PingRunner reads as written.
 */
public final class PingArgs {
    private String host;
    private Integer number;

    // Default-arguments constructor: bits 1 and 2 of mask leave host and number unset; the result
    // variable names are not kept.
    public PingArgs(String host, Integer number, String averageVariable, String minVariable, String maxVariable, int mask, DefaultConstructorMarker marker) {
        this.host = (mask & 1) != 0 ? null : host;
        this.number = (mask & 2) != 0 ? null : number;
    }

    @InputField(index = 0)
    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    @InputField(index = 1)
    public final Integer getNumber() {
        return this.number;
    }

    public final void setNumber(Integer number) {
        this.number = number;
    }

    public final int getNumberNonNull() {
        return this.number != null && this.number > 0 ? this.number : 1;
    }
}
