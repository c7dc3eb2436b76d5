/*
 * Changes the display density. Argument 0 selects a DisplayDensityLevel by its ordinal, and a
 * manual value in the input replaces the level-based figure when it parses as an integer. The
 * density is applied directly through a DensityController. It falls back to TaskerBackCompat when
 * secure settings can't be written on Android 9 or later, or when setting the density throws.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.density.DensityController;
import com.fenvolia.taskerm.density.DensityControllerFactory;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ApiLevel;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.SettingsPermissions;

import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import selvevio.yamus.autoplay.clone.InputDisplayDensity;
import selvevio.yamus.autoplay.clone.TaskerBackCompat;

public final class SetDisplayDensityAction extends Task<DisplayDensityInput> {
    public SetDisplayDensityAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<DisplayDensityInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    // Without the secure settings permission it falls back to TaskerBackCompat.
    @Override
    public boolean handlesMissingPermissions() {
        return true;
    }

    @Override
    public ActionResult execute(DisplayDensityInput input) {
        Integer num = (Integer) getArg(0, Integer.class);
        if (num != null) {
            // The argument must be a valid ordinal of DisplayDensityLevel; any other value throws
            // ArrayIndexOutOfBoundsException.
            DisplayDensityLevel level = DisplayDensityLevel.values()[num.intValue()];
            DensityController densityController = DensityControllerFactory.INSTANCE.create();
            String manual = input.getManual();
            // A non-numeric manual string such as "abc" yields null, so the level-based value is
            // used instead.
            Integer manualDensity = manual != null ? StringsKt.toIntOrNull(manual) : null;
            // For example, a current density of 420 and a level factor of 1.1 give 462.
            int density = manualDensity != null ? manualDensity.intValue() : MathKt.roundToInt(densityController.getDensity() * level.getFactor());
            if (!ApiLevel.isBelowPie()) {
                if (!SettingsPermissions.canWriteSecureSettings(getService())) {
                    Object result = TaskerBackCompat.Companion.displayDensity(getService(), new InputDisplayDensity(density)).blockingGet();
                    return (ActionResult) result;
                }
            }
            try {
                densityController.setDensity(density);
                return new ImportSuccess();
            } catch (Throwable unused) {
                Object result = TaskerBackCompat.Companion.displayDensity(getService(), new InputDisplayDensity(density)).blockingGet();
                return (ActionResult) result;
            }
        } else {
            return new ErrorResult("No display size value to set");
        }
    }
}
