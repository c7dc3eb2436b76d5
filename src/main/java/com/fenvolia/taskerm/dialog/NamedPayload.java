/*
 * Pairs a name with an optional TaskIcon payload.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.TaskIcon;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NamedPayload {
    private final String name;
    private final TaskIcon payload;

    public NamedPayload(String name, TaskIcon taskIcon) {
        this.name = name;
        this.payload = taskIcon;
    }

    public NamedPayload(String name, TaskIcon taskIcon, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask stands for the TaskIcon, which then becomes null; no bit defaults the
        // name.
        this(name, (mask & 2) != 0 ? (TaskIcon) null : taskIcon);
    }

    public final String getName() {
        return this.name;
    }

    public final TaskIcon getPayload() {
        return this.payload;
    }
}
