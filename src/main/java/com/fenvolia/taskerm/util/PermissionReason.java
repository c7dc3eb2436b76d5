package com.fenvolia.taskerm.util;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Why an action, state or event needs a permission: a reason and an optional longer detail.
 */
public final class PermissionReason {
    private final PermissionReasons reasons;
    private final String permission;
    private final String reason;
    private final String detail;

    public PermissionReason(Context context, PermissionReasons reasons, String permission, String reason, String detail) {
        this.reasons = reasons;
        this.permission = permission;
        this.reason = reason;
        this.detail = detail;
    }

    // Bit 8 of mask leaves the reason null, bit 16 the detail.
    public PermissionReason(Context context, PermissionReasons reasons, String permission, String reason, String detail, int mask, DefaultConstructorMarker marker) {
        this(context, reasons, permission, (mask & 8) != 0 ? null : reason, (mask & 16) != 0 ? null : detail);
    }

    public final String getPermission() {
        return this.permission;
    }

    public final String getReason() {
        return this.reason;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final PermissionReasons getReasons() {
        return this.reasons;
    }
}
