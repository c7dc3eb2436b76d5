package com.fenvolia.taskerm.settings;

/**
 * The parallel arrays of a settings screen definition.
 */
public final class SettingsScreenArrays {
    private SettingsScreenArrays() {
    }

    public static int[] getCheckBoxIds(SettingsScreen screen) {
        return screen.checkBoxIds;
    }

    public static boolean[] getCheckBoxDefaults(SettingsScreen screen) {
        return screen.checkBoxDefaults;
    }

    public static String[] getCheckBoxKeys(SettingsScreen screen) {
        return screen.checkBoxKeys;
    }

    public static int[] getLabelResIds(SettingsScreen screen) {
        return screen.labelResIds;
    }

    public static int[] getLabelViewIds(SettingsScreen screen) {
        return screen.labelViewIds;
    }

    /**
     * The titles of the help buttons' dialogs, parallel to getImageButtonIds.
     */
    public static int[] getTaskButtonIds(SettingsScreen screen) {
        return screen.helpTitleIds;
    }

    public static int[] getImageButtonIds(SettingsScreen screen) {
        return screen.helpButtonIds;
    }

    /**
     * The texts of the help buttons' dialogs, parallel to getImageButtonIds.
     */
    public static int[] getImageButtonTasks(SettingsScreen screen) {
        return screen.helpTextIds;
    }
}
