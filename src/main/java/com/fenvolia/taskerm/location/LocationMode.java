package com.fenvolia.taskerm.location;

import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingValue;

/**
 * The device's location modes; each one's ordinal is its value of the secure location_mode
 * setting.
 */
public enum LocationMode {
    Off, DeviceOnly, BatterySaving, HighAccuracy;

    public static SettingValue getSettingDefinition() {
        return new SettingValue(SettingScope.Secure, "location_mode", false, 0, 0);
    }
}
