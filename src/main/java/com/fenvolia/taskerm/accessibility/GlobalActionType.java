/*
 * Catalogue of global actions run through the accessibility service. Each entry pairs an
 * accessibility global-action code, the lowest SDK level it runs on, a readable description, and
 * the ActionSpec carrying its tasker code. AccessibilityActions builds its lookup tables from
 * values(), so declaration order fixes the order of its lists.
 */
package com.fenvolia.taskerm.accessibility;

import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.R;

import android.accessibilityservice.AccessibilityService;

public enum GlobalActionType {
    Back(AccessibilityService.GLOBAL_ACTION_BACK, 16, "back button", new ActionSpec(245, R.string.an_back_button, 55, 4, null)),
    LongPower(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, 21, "long power", new ActionSpec(246, R.string.an_long_power, 55, 4, null)),
    ShowRecents(AccessibilityService.GLOBAL_ACTION_RECENTS, 16, "show recents", new ActionSpec(247, R.string.an_show_recents, 15, 4, null)),
    /**
     * Uses a literal global-action code instead of an AccessibilityService constant;
     * AccessibilityActions.codeOf(244) returns this 7.
     */
    ToggleAppDock(7, 24, "toggle app dock", new ActionSpec(244, R.string.an_toggle_app_dock, 15, 4, "toggle_app_dock")),
    QuickSettings(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS, 17, "quick settings", new ActionSpec(219, R.string.an_quick_settings, 30, 4, null)),
    Screenshot(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, 28, "screenshot", new ActionSpec(249, R.string.an_accessibility_take_screenshot, 55, 4, null));

    private final int code;
    private final int minSdk;
    private final String description;
    private final ActionSpec actionSpec;

    GlobalActionType(int code, int minSdk, String description, ActionSpec actionSpec) {
        this.code = code;
        this.minSdk = minSdk;
        this.description = description;
        this.actionSpec = actionSpec;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getDescription() {
        return this.description;
    }

    public final ActionSpec getActionSpec() {
        return this.actionSpec;
    }

    /**
     * Inclusive check against minSdk: Screenshot has 28, so 27 gives false and 28 gives true.
     */
    public final boolean isSupportedOn(int str) {
        return str >= this.minSdk;
    }
}
