package com.fenvolia.taskerm.settings;

/**
 * The app lacks the permission to write a setting's table.
 */
public final class NoPermissionException extends SettingException {
    public NoPermissionException(String message) {
        super(message);
    }
}
