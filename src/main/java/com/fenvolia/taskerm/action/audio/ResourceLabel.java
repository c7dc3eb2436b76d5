/*
 * A label whose text is a string resource picked by each subclass; toString looks it up through
 * the stored context on every call, so subclasses supply only the resource id.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

import selvevio.yamus.autoplay.clone.ResourceUtils;

public abstract class ResourceLabel {
    private final Context context;

    public abstract int getLabelResId();

    @Override
    public String toString() {
        return ResourceUtils.getString(this.context, getLabelResId(), new Object[0]);
    }

    private ResourceLabel(Context context) {
        this.context = context;
    }

    public ResourceLabel(Context context, DefaultConstructorMarker marker) {
        this(context);
    }
}
