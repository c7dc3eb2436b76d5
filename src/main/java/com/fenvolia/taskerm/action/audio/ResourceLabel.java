package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import b.f.b.g;

import com.fenvolia.taskerm.util.ResourceStrings;

/**
 * Label whose text comes from a string resource, looked up with the stored context on every
 * toString call.
 */
public abstract class ResourceLabel {
    private final Context context;

    public abstract int getLabelResId();

    @Override
    public String toString() {
        return ResourceStrings.getString(getLabelResId(), this.context, new Object[0]);
    }

    private ResourceLabel(Context context) {
        this.context = context;
    }

    /**
     * marker is ignored; it only selects this constructor.
     */
    public ResourceLabel(Context context, g marker) {
        this(context);
    }
}
