/*
 * Recovery function for toggle Singles. Any error is logged and replaced by one fallback
 * ServiceToggle.State, so awaiting the toggle yields a state instead of throwing.
 */
package com.fenvolia.taskerm.accessibility;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import selvevio.yamus.autoplay.clone.Log;

final class ToggleErrorHandler<T, R> implements Function<Throwable, Single<ServiceToggle.State>> {
	public static final ToggleErrorHandler INSTANCE = new ToggleErrorHandler();

	ToggleErrorHandler() {
	}

	public final Single<ServiceToggle.State> recover(Throwable it) {
		Log.error("AccessibilityGlobalAction", "Couldn't toggle accessibility service", it);
		return Single.just(new ServiceToggle.State(false, 1, null));
	}

	@Override
	public Single<ServiceToggle.State> apply(Throwable it) {
		return recover(it);
	}
}
