package com.fenvolia.taskerm.util;

/**
 * ErrorInfo carrying one message string, fixed at construction.
 */
public final class ErrorMessageResult implements ErrorInfo {
    private final String errorMessage;

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ErrorMessageResult(String error) {
        b.f.b.k.b(error, "error");
        this.errorMessage = error;
    }
}
