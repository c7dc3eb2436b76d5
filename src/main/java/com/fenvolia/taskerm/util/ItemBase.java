package com.fenvolia.taskerm.util;

import android.content.Context;

/**
 * An action, event or state known by its code, with the versions it was added and changed in.
 */
public abstract class ItemBase {
    private final Context context;
    private final int code;
    private final ItemVersions versions;
    private final String kind;

    public ItemBase(Context context, int code, ItemVersions versions, String kind) {
        this.context = context;
        this.code = code;
        this.versions = versions;
        this.kind = kind;
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getCode() {
        return this.code;
    }

    public final ItemVersions getVersions() {
        return this.versions;
    }

    public final String getKind() {
        return this.kind;
    }

    /**
     * The code of the spec this item belongs to, null when there is none.
     */
    public abstract Integer getSpecCode();
}
