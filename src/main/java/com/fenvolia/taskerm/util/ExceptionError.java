/*
 * Wraps a throwable as ErrorInfo, so a failure carries both its cause and a printable message.
 */
package com.fenvolia.taskerm.util;

/**
 * ErrorInfo holding the throwable that caused the failure.
 */
public final class ExceptionError implements ErrorInfo {
    private final Throwable throwable;

    public ExceptionError(Throwable throwable) {
        this.throwable = throwable;
    }

    public final Throwable getThrowable() {
        return this.throwable;
    }

    @Override
    public String getErrorMessage() {
        // A null message falls back to toString, which for a bare NullPointerException is just its
        // class name.
        String message = this.throwable.getMessage();
        return message != null ? message : this.throwable.toString();
    }
}
