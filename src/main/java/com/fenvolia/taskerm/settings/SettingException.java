package com.fenvolia.taskerm.settings;

/**
 * A setting could not be read or written.
 */
public class SettingException extends RuntimeException {
    public SettingException(String message) {
        super(message);
    }
}
