/*
 * A ResourceLabel fixed to the select_used_apps string; it passes null as the parent constructor's
 * marker argument.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

public final class SelectUsedAppsLabel extends ResourceLabel {
    private final int labelResId;

    @Override
    public int getLabelResId() {
        return this.labelResId;
    }

    public SelectUsedAppsLabel(Context context) {
        super(context, null);
        this.labelResId = R.string.select_used_apps;
    }
}
