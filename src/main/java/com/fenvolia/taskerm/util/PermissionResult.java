package com.fenvolia.taskerm.util;

/**
 * One permission of a runtime request and whether it was granted.
 */
public final class PermissionResult {
    private final String permission;
    private final boolean result;

    public PermissionResult(String permission, boolean result) {
        this.permission = permission;
        this.result = result;
    }

    public final String getPermission() {
        return this.permission;
    }

    public final boolean getResult() {
        return this.result;
    }
}
