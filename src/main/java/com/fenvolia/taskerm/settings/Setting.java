package com.fenvolia.taskerm.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A device setting together with the value to give it.
 */
public class Setting extends SettingValue {
    private final String value;

    public Setting(SettingScope scope, String key, String value, boolean useRoot, int minApi, int maxApi) {
        super(scope, key, useRoot, minApi, maxApi);
        this.value = value;
    }

    // Default-arguments constructor: bits 8, 16 and 32 of mask leave useRoot false and the API
    // bounds 0.
    public Setting(SettingScope scope, String key, String value, boolean useRoot, int minApi, int maxApi, int mask, DefaultConstructorMarker marker) {
        this(scope, key, value, (mask & 8) == 0 && useRoot, (mask & 16) != 0 ? 0 : minApi, (mask & 32) != 0 ? 0 : maxApi);
    }

    public Setting(SettingValue definition, String value) {
        this(definition.getScope(), definition.getKey(), value, definition.getUseRoot(), definition.getMinApi(), definition.getMaxApi());
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return super.toString() + " " + this.value;
    }
}
