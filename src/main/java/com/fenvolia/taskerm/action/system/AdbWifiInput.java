package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;
import com.fenvolia.taskerm.settings.AdbSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of ADB Wifi: the shell command, where the daemon is (host and port, by default this
 * device at the port of the ADB Wi-Fi setting), the connection timeout in seconds and whether
 * wireless debugging is switched on for the command and off after it.
 */
public final class AdbWifiInput {
    private String command;
    private String host;
    private Integer port;
    private Integer timeout;
    private Boolean toggleDebugging;

    public AdbWifiInput() {
    }

    // Default-arguments constructor: bits 2, 4, 8, 16 and 32 of mask leave command, host, port,
    // timeout and toggleDebugging unset. The output variables argument is not kept;
    // OutputAdbWifi names the variables.
    public AdbWifiInput(Bundle outputVariables, String command, String host, Integer port, Integer timeout, Boolean toggleDebugging, int mask, DefaultConstructorMarker marker) {
        this.command = (mask & 2) != 0 ? null : command;
        this.host = (mask & 4) != 0 ? null : host;
        this.port = (mask & 8) != 0 ? null : port;
        this.timeout = (mask & 16) != 0 ? null : timeout;
        this.toggleDebugging = (mask & 32) != 0 ? null : toggleDebugging;
    }

    @InputField(index = 1)
    public final String getCommand() {
        return this.command;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    @InputField(index = 2)
    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    @InputField(index = 3)
    public final Integer getPort() {
        return this.port;
    }

    public final void setPort(Integer port) {
        this.port = port;
    }

    @InputField(index = 4)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @InputField(index = 5)
    public final Boolean getToggleDebugging() {
        return this.toggleDebugging;
    }

    public final void setToggleDebugging(Boolean toggleDebugging) {
        this.toggleDebugging = toggleDebugging;
    }

    public final String getHostNotNull() {
        return this.host != null ? this.host : "localhost";
    }

    public final int getPortNotNull(Context context) {
        return this.port != null ? this.port : AdbSettings.getPort(context);
    }
}
