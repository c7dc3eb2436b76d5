/*
 * Represents an event item for ItemBase under the "event" kind, keeping the code
 * EventSpecs.getSpecCode maps from the given code for getSpecCode.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.EventSpecs;

import android.content.Context;

public final class EventItem extends ItemBase {
    private final int eventCode;

    @Override
    public Integer getSpecCode() {
        return this.eventCode;
    }

    public EventItem(Context context, int code, ItemVersions versions) {
        super(context, code, versions, "event");
        this.eventCode = EventSpecs.getSpecCode(code);
    }
}
