package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A result with a payload on success and an ErrorInfo on failure. The payload of a successful
 * action run becomes the task's output variables.
 */
public class Result<TPayload, TError extends ErrorInfo> implements ActionResult {
    private final boolean success;
    private final TPayload value;
    private final TError error;

    public Result(boolean success, TPayload value, TError error) {
        this.success = success;
        this.value = value;
        this.error = error;
    }

    // Default-arguments constructor: bit 2 of mask leaves value null, bit 4 leaves error null.
    public Result(boolean success, TPayload value, TError error, int mask, DefaultConstructorMarker marker) {
        this(success, (mask & 2) != 0 ? null : value, (mask & 4) != 0 ? null : error);
    }

    @Override
    public boolean isSuccess() {
        return this.success;
    }

    public final TPayload getValue() {
        return this.value;
    }

    public final TError getError() {
        return this.error;
    }

    @Override
    public String toString() {
        if (this.success) {
            return "Success: " + this.value;
        }
        return "Error: " + (this.error == null ? null : this.error.getErrorMessage());
    }
}
