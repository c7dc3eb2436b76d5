/*
 * Sets the device ringer mode from the RingerModeState input by calling
 * AudioManager.setRingerMode, after checking that the mode is one of the three AudioManager ringer
 * values. A mode outside that range ends the action with an error, and the mode is not changed.
 * Silent mode on API 24 and up first asks the service's permission helper, which reports whether
 * the permission is held.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Sets the ringer mode through AudioManager. From Android 7 silent counts as a Do Not Disturb
 * change, so it needs notification policy access; without it the grant notification is posted.
 */
public final class RingerModeRunner extends Task<RingerModeState> {

    public RingerModeRunner(ExecuteService service, Action action, Bundle taskVars, ActionBase<RingerModeState, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(RingerModeState input) {
        Integer mode = input.getMode();
        // The range check works because the three constants run 0 to 2: null, -1 or 3 each return
        // the error before AudioManager is touched.
        if (mode == null || mode < AudioManager.RINGER_MODE_SILENT || mode > AudioManager.RINGER_MODE_NORMAL) {
            return new ErrorResult("No valid ringer mode given");
        }
        // Thanks to short-circuiting, the permission helper runs only for silent on 24 and up, so
        // vibrate and normal never post a grant request.
        if (mode == AudioManager.RINGER_MODE_SILENT && Build.VERSION.SDK_INT >= 24
                && !getService().serviceActionHelper.hasPermissionsNotifyIfNot(new PermissionArgs(getService(), 0, PermissionArgs.getModeOptions()))) {
            return new ErrorResult("Silent mode needs Do Not Disturb access. Check notifications");
        }
        ((AudioManager) getService().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        return new ImportSuccess();
    }
}
