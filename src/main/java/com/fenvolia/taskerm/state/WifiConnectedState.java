/*
 * Checks the current Wi-Fi connection against WifiStateInput's SSID and MAC patterns. isActive
 * reads WifiManager's connection info, strips the quotes around the SSID, and hands the SSID and
 * BSSID to WifiStateInput.matches. The default input has neither pattern set, so any connection
 * makes the state active.
 */
package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateEdit;
import selvevio.yamus.autoplay.clone.StateSpec;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenvolia.taskerm.base.ItemMonitor;

/**
 * Connected to a Wifi network whose name (SSID) and access point address (MAC) match.
 */
public final class WifiConnectedState extends StateBase<WifiStateInput, ConfigurableStateHelper<WifiStateInput>, ItemMonitor<WifiStateInput, State>> {
    public WifiConnectedState() {
        super(new StateSpec(160, R.string.sn_wifi_connected, 60, "wifi_connected",
                1, R.string.pl_ssid, "t:1", 1,
                1, R.string.pl_mac, "t:1", 1));
    }

    @Override
    public WifiStateInput createDefaultInput() {
        return new WifiStateInput(null, null);
    }

    @Override
    public ConfigurableStateHelper<WifiStateInput> createEditHelper(HasArgsEdit edit) {
        return new ConfigurableStateHelper<>((StateEdit) edit, this);
    }

    @Override
    public String[] getRequiredPermissions(Context context, WifiStateInput input) {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public boolean isActive(Context context, WifiStateInput input) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // A network id of -1 means there is no current connection, so the state is false even when
        // no patterns are set.
        if (info == null || info.getNetworkId() == -1) {
            return false;
        }
        String ssid = info.getSSID();
        // Example: getSSID gives "\"Home\"" and the pattern is tested against Home. The length
        // check keeps a lone quote character, which both starts and ends with a quote, from being
        // cut with an end index below the start.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return input.matches(ssid, info.getBSSID());
    }
}
