/*
 * Writes the Force Rotation mode as a setting and can also lock the orientation with a zero-size
 * overlay window. execute first writes the mode through setInteger. Only if that succeeds and the
 * alternative method is ticked does it add or remove the overlay, and that step always runs on the
 * main thread. The overlay view is kept in one static field shared by all instances. Because
 * setOverlay is synchronized and checks that field, at most one overlay exists in the process, and
 * a later run with mode 0 removes the overlay an earlier run added.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;

/**
 * Runs Force Rotation: writes the auto-rotate setting for the mode and, with the alternative
 * method, also holds the current orientation with an invisible overlay (which apps asking for
 * another orientation can't override) until the mode is set off again.
 */
public final class SetForceRotationAction extends BaseSettingAction<ForceRotationArgs> {
    /**
     * Null while no overlay is shown; only setOverlay reads or writes it, under the class lock.
     */
    private static View overlay;

    public SetForceRotationAction(ExecuteService service, Action action, ForceRotationAction forceRotationAction) {
        super(service, action, forceRotationAction, new Bundle());
    }

    @Override
    public ActionResult execute(ForceRotationArgs input) {
        // The mode comes from argument 0; the check below treats any nonzero value as on.
        Integer mode = getArg(0, Integer.class);
        ActionResult result = setInteger(mode);
        // A failed setting write is returned as is and leaves the overlay untouched; with the
        // check box unticked, getAlternativeMethod is null and the overlay is not touched either.
        if (!result.isSuccess() || input.getAlternativeMethod() == null) {
            return result;
        }
        Context context = getService();
        Runnable apply = () -> setOverlay(context, mode != 0);
        try {
            // Window views are added and removed on the main thread; from another thread the
            // change is posted there, and this thread waits for it, so the result reflects the
            // overlay change.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                apply.run();
            } else {
                RxHelper.runOnUi(apply).blockingAwait();
            }
        } catch (RuntimeException e) {
            // A RuntimeException from the window manager becomes the action's error, even though
            // the setting was already written.
            return new ErrorResult("Force rotation: couldn't show the overlay: " + e.getMessage());
        }
        return result;
    }

    private static synchronized void setOverlay(Context context, boolean on) {
        Context app = context.getApplicationContext();
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        // Turning on while an overlay exists keeps the existing one; turning off with none shown
        // does nothing.
        if (on && overlay == null) {
            // A 0×0 window that takes neither focus nor touches, so it is not seen and doesn't
            // block input.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            // LOCKED makes the window hold the orientation the screen has now.
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
            View view = new View(app);
            windowManager.addView(view, params);
            overlay = view;
        } else if (!on && overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }
}
