/*
 * Unchecked error that carries only a message, raised when a camera's torch is unavailable.
 */
package com.fenvolia.taskerm.util;

public final class TorchException extends RuntimeException {
    public TorchException(String message) {
        super(message);
    }
}
