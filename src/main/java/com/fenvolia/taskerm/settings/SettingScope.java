package com.fenvolia.taskerm.settings;

/**
 * The three tables of Android settings, as the settings shell command names them.
 */
public enum SettingScope {
    System, Secure, Global;

    public final String getShellName() {
        return name().toLowerCase();
    }
}
