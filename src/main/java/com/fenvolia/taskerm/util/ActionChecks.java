/*
 * Warns, when an action is chosen, if it needs the accessibility service and the service is off.
 * check returns at once unless the code is listed in AccessibilityActions and the service is not
 * running. Otherwise it shows an OK/Cancel dialog; OK opens the accessibility settings, and a
 * dialog error is only logged.
 */
package com.fenvolia.taskerm.util;

import android.app.Activity;

import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.dialog.DialogsKt;

import selvevio.yamus.autoplay.clone.MyAccessibilityService;
import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.R;

public final class ActionChecks {
    private ActionChecks() {
    }

    /**
     * When the chosen action needs the accessibility service and it is off, offers to open the
     * accessibility settings.
     */
    public static void check(Activity activity, int code) {
        if (!AccessibilityActions.containsCode(code) || MyAccessibilityService.isRunning(activity)) return;
        DialogsKt.showOkCancelDialog(activity, R.string.permission_ACCESSIBILITY_BIND_PERMISSION, R.string.dc_accessibility_service_needed)
                .subscribe(result -> {
                    if (result.isPositive()) MyAccessibilityService.openSettings(activity);
                }, error -> Log.error("ActionChecks", "accessibility dialog", error));
    }
}
