package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.RegexUtil;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * The network name (SSID) and access point address (MAC) patterns of a Wifi state.
 */
public final class WifiStateInput {
    private String ssid;
    private String mac;

    public WifiStateInput(String ssid, String mac) {
        this.ssid = ssid;
        this.mac = mac;
    }

    @InputField(index = 0)
    public final String getSsid() {
        return this.ssid;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @InputField(index = 1)
    public final String getMac() {
        return this.mac;
    }

    public final void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * True when each set pattern is found in its value.
     */
    public final boolean matches(String ssid, String mac) {
        return (this.ssid == null || RegexUtil.matches(this.ssid, ssid)) && (this.mac == null || RegexUtil.matches(this.mac, mac));
    }
}
