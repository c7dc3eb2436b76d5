/*
 * Holds a non-null error text as an ErrorInfo; ResultFactory.stringErrorResult wraps strings in it
 * and successResult uses it as the error type.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessageResult implements ErrorInfo {
    private final String errorMessage;

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ErrorMessageResult(String error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        this.errorMessage = error;
    }
}
