package com.fenvolia.taskerm.settings;

/**
 * A setting as the Custom Setting action gives it: table, key, value and whether to use root.
 */
public final class SettingArgs {
    private final SettingScope scope;
    private final String name;
    private final String value;
    private final boolean useRoot;

    public SettingArgs(SettingScope scope, String name, String value, boolean useRoot) {
        this.scope = scope;
        this.name = name;
        this.value = value;
        this.useRoot = useRoot;
    }

    public final Setting toSetting() {
        return new Setting(this.scope, this.name, this.value, this.useRoot, 0, 0);
    }
}
