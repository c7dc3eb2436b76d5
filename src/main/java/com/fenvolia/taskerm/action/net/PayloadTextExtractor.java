/*
 * Adapts a Result of String to a plain String for Rx map calls, turning a missing value into an
 * empty string; callers share the INSTANCE singleton.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Function;

import com.fenvolia.taskerm.util.ErrorMessageResult;
import com.fenvolia.taskerm.util.Result;

final class PayloadTextExtractor<T, R> implements Function<T, R> {
    public static final PayloadTextExtractor INSTANCE = new PayloadTextExtractor();

    PayloadTextExtractor() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public R apply(T o) {
        // Unchecked cast: the stream must emit Result values, or extractText fails with a
        // ClassCastException.
        return (R) extractText((Result) o);
    }

    public final String extractText(Result<String, ErrorMessageResult> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        String value = it.getValue();
        return value == null ? "" : value;
    }
}
