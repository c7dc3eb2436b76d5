/*
 * Switches the camera torch on or off according to the action's first boolean argument, using
 * CameraTorch and blocking until it reports a result. No root is required.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.BoolArg;
import selvevio.yamus.autoplay.clone.TorchUtils;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.CameraTorch;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

@SuppressLint("PrivateApi")
public final class TorchSetting extends Task<TorchInput> {
    @Override
    public ActionResult execute(TorchInput input) {

        // Returns before any CameraTorch is built when TorchUtils reports the API as unsupported.
        if (!TorchUtils.isSupported()) {
            return new ErrorResult("Torch API not available");
        }

        CameraTorch ct = new CameraTorch(getService());
        BoolArg enable = getAction().getBoolArg(0);
        // Blocks the calling thread until the torch request completes. A false result maps to the
        // generic "Unknown error".
        boolean result = (Boolean) ct.setTorchFor(enable).blockingGet();
        if (result) {
            return new ImportSuccess();
        }

        return new ErrorResult("Unknown error");
    }

    @Override
    public boolean isRootRequired() {
        // The torch is switched through the camera API alone, so this action does not ask for
        // root.
        return false;
    }

    public TorchSetting(ExecuteService service, Action action, Bundle taskVars, ActionBase<TorchInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}
