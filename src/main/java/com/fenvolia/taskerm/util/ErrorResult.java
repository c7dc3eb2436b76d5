package com.fenvolia.taskerm.util;

/**
 * A failed result with a message, or with the message of a throwable.
 */
public class ErrorResult extends Result<Object, ErrorMessageResult> {
    public ErrorResult(String message) {
        super(false, null, new ErrorMessageResult(message));
    }

    public ErrorResult(Throwable throwable) {
        this(String.valueOf(throwable.getMessage() != null ? throwable.getMessage() : throwable));
    }

    public final String getMessage() {
        return getError().getErrorMessage();
    }
}
