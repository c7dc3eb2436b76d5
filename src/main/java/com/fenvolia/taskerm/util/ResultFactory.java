/*
 * Builds Result values: a success with a payload and no error, or a failure with no payload that
 * carries an ExceptionError, a given ErrorInfo, or a string wrapped in ErrorMessageResult.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;

public final class ResultFactory {
    public static final Result<String, ExceptionError> exceptionResult(Exception t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        return new Result(false, null, (ErrorInfo) new ExceptionError((Throwable) t));
    }

    public static final <TPayload> Result<TPayload, ErrorMessageResult> successResult(TPayload payload) {
        return new Result(true, payload, (ErrorInfo) null);
    }

    public static final <TError extends ErrorInfo> Result<?, TError> errorResult(TError error) {
        return new Result(false, (Object) null, error);
    }

    public static final Result<?, ErrorMessageResult> stringErrorResult(String str) {
        // A null string yields a failure whose error is also null.
        return new Result(false, (Object) null, str != null ? new ErrorMessageResult(str) : null);
    }

    /**
     * When the lowest bit of the mask is set, the string counts as omitted and becomes null.
     */
    public static /* synthetic */ Result stringErrorResult$default(String str, int i, Object obj) {
        if ((i & 1) != 0) {
            str = (String) null;
        }
        return stringErrorResult(str);
    }
}
