/*
 * Searches WifiManager's latest scan results for an access point whose SSID and BSSID match
 * WifiStateInput's patterns. It starts no scan of its own, so it sees only results from scans that
 * have already run. Scan SSIDs are passed to WifiStateInput.matches as given, without the quote
 * stripping that WifiConnectedState does.
 */
package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateEdit;
import selvevio.yamus.autoplay.clone.StateSpec;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.fenvolia.taskerm.base.ItemMonitor;

/**
 * A Wifi network whose name (SSID) and access point address (MAC) match was in the last scan.
 */
public final class WifiNearState extends StateBase<WifiStateInput, ConfigurableStateHelper<WifiStateInput>, ItemMonitor<WifiStateInput, State>> {
    public WifiNearState() {
        super(new StateSpec(170, R.string.sn_wifi_near, 60, "wifi_near",
                1, R.string.pl_ssid, "t:1", 1,
                1, R.string.pl_mac, "t:1", 1));
    }

    @Override
    public WifiStateInput createDefaultInput() {
        // With both patterns null, any access point in the scan results makes the state active.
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
        // The scan results are only given with the location permission.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The search stops at the first matching access point. An empty result list leaves the
        // state false.
        for (ScanResult result : ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
            if (input.matches(result.SSID, result.BSSID)) {
                return true;
            }
        }
        return false;
    }
}
