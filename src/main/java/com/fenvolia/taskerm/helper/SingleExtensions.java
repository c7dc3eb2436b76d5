package com.fenvolia.taskerm.helper;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * Runs a Single with a helper's subscriptions, so it ends with the helper's owner; its errors go
 * to the helper.
 */
public final class SingleExtensions {
    private SingleExtensions() {
    }

    public static <T> void subscribeWithHelper(ContextHelper helper, Single<T> single, Consumer<? super T> onSuccess) {
        if (onSuccess == null) {
            helper.subscribe(single);
        } else {
            helper.subscribe(single, onSuccess);
        }
    }

    // Default-arguments form: bit 2 of mask subscribes without onSuccess.
    public static <T> void subscribeWithHelper$default(ContextHelper helper, Single<T> single, Consumer<? super T> onSuccess, int mask, Object marker) {
        subscribeWithHelper(helper, single, (mask & 2) != 0 ? null : onSuccess);
    }
}
