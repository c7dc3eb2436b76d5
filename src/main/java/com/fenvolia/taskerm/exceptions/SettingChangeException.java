/*
 * Unchecked exception that carries only a message and adds no fields or behaviour.
 */
package com.fenvolia.taskerm.exceptions;

public final class SettingChangeException extends RuntimeException {
    public SettingChangeException(String message) {
        super(message);
    }
}
