/*
 * ServiceToggle for MyAccessibilityService whose enabled state is whatever
 * MyAccessibilityService.isRunning reports for the toggle's context.
 */
package com.fenvolia.taskerm.accessibility;

import selvevio.yamus.autoplay.clone.MyAccessibilityService;

import android.content.Context;

public final class AccessibilityServiceToggle extends ServiceToggle {
	public AccessibilityServiceToggle(Context context) {
		super(context, MyAccessibilityService.class);
	}

	@Override
	public Boolean isEnabled() {
		return MyAccessibilityService.isRunning(getContext());
	}
}
