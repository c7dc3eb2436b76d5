/*
 * Registers a camera toggle: the constructor hands fixed numbers, a title resource, the key
 * "camera" and a function object to the toggle base, and both permission methods end in the same
 * helper call.
 */
package com.fenvolia.taskerm.action.launch;

import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBaseToggle;
import com.fenvolia.taskerm.action.ToggleInput;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Toggle action with code 5213. The input type is ToggleInput, and the permission list never
 * depends on it.
 */
public final class CameraAction extends ActionBaseToggle {
    private final int actionCode = 5213;

    public CameraAction() {
        super(367, 15, R.string.an_camera, "camera", (Function1) CameraAction$1.INSTANCE);
    }

    @Override
    public String[] getRequiredPermissions(Context context, ToggleInput obj) {
        // Delegates so the override and direct callers share one path; the input is never read, so
        // a null input is accepted.
        return getPermissions(context, obj);
    }

    @Override
    public Integer getActionCode() {
        return actionCode;
    }

    public String[] getPermissions(Context context, ToggleInput input) {
        // Only the context is checked, and a null context throws before the permission list is
        // built.
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionArgs.Companion.forCameraAction();
    }
}
