package com.fenvolia.taskerm.accessibility;

import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;

/**
 * Switches the app's accessibility service on or off for a running action (see ServiceToggle).
 */
public final class AccessibilityTogglerTasker extends ServiceToggle {
    public AccessibilityTogglerTasker(ExecuteService service) {
        super(service, MyAccessibilityService.class);
    }

    @Override
    public Boolean isEnabled() {
        return MyAccessibilityService.isRunning(getContext());
    }
}
