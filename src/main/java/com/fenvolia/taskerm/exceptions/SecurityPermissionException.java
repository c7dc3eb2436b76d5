/*
 * Unchecked exception that carries only a message and adds no fields or behaviour.
 */
package com.fenvolia.taskerm.exceptions;

public final class SecurityPermissionException extends RuntimeException {
    public SecurityPermissionException(String message) {
        super(message);
    }
}
