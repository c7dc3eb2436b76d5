package com.fenvolia.taskerm.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One device setting by table and key. It can be applied on API levels minApi to maxApi (0: no
 * bound), with root when useRoot.
 */
public class SettingValue {
    private final SettingScope scope;
    private final String key;
    private boolean useRoot;
    private final int minApi;
    private final int maxApi;

    public SettingValue(SettingScope scope, String key, boolean useRoot, int minApi, int maxApi) {
        this.scope = scope;
        this.key = key;
        this.useRoot = useRoot;
        this.minApi = minApi;
        this.maxApi = maxApi;
    }

    // Default-arguments constructor: bits 4, 8 and 16 of mask leave useRoot false and the API
    // bounds 0.
    public SettingValue(SettingScope scope, String key, boolean useRoot, int minApi, int maxApi, int mask, DefaultConstructorMarker marker) {
        this(scope, key, (mask & 4) == 0 && useRoot, (mask & 8) != 0 ? 0 : minApi, (mask & 16) != 0 ? 0 : maxApi);
    }

    public final SettingScope getScope() {
        return this.scope;
    }

    public final String getKey() {
        return this.key;
    }

    public final boolean getUseRoot() {
        return this.useRoot;
    }

    public final void setUseRoot(boolean useRoot) {
        this.useRoot = useRoot;
    }

    public final int getMinApi() {
        return this.minApi;
    }

    public final int getMaxApi() {
        return this.maxApi;
    }

    public final boolean isSupported(int api) {
        return (this.minApi == 0 || api >= this.minApi) && (this.maxApi == 0 || api <= this.maxApi);
    }

    @Override
    public String toString() {
        return this.scope.getShellName() + " " + this.key;
    }
}
