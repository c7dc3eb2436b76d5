package com.fenvolia.taskerm.accessibility;

import a.b.d.f;
import a.b.l;

import selvevio.yamus.autoplay.clone.Log;

final class ToggleErrorHandler<T, R> implements f<Throwable, l<ServiceToggle.State>> {
	public static final ToggleErrorHandler INSTANCE = new ToggleErrorHandler();

	ToggleErrorHandler() {
	}

	/**
	 * Logs the failure and returns a replacement State built with false instead of rethrowing.
	 */
	public final l<ServiceToggle.State> recover(Throwable it) {
		Log.error("AccessibilityGlobalAction", "Couldn't toggle accessibility service", it);
		return l.a(new ServiceToggle.State(false, 1, null));
	}

	@Override
	public l<ServiceToggle.State> apply(Throwable it) {
		return recover(it);
	}
}
