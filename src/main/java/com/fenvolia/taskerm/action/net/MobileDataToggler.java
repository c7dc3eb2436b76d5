/*
 * Reads and sets the mobile data state for a Toggler caller, choosing the svc shell command when
 * RootChecker reports root and the settings write otherwise.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.RootChecker;
import selvevio.yamus.autoplay.clone.ShellUtils;

import android.content.Context;
import android.provider.Settings;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import java.util.ArrayList;

/**
 * Mobile data on or off: with root through the svc command, else by writing the global
 * mobile_data setting, which needs the secure settings permission.
 */
final class MobileDataToggler implements Toggler {
    private final Context context;

    MobileDataToggler(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // A missing setting reads as 0, so it reports off.
        return Settings.Global.getInt(this.context.getContentResolver(), "mobile_data", 0) == 1;
    }

    @Override
    public ActionResult setEnabled(boolean enabled) {
        boolean done;
        if (RootChecker.isRooted()) {
            // Runs as root; exit code 0 counts as done.
            done = ShellUtils.execute(this.context, true, new String[]{"svc data " + (enabled ? "enable" : "disable")}, new ArrayList<>(), new ArrayList<>()) == 0;
        } else {
            // onErrorReturnItem turns a failed write into false, and blockingGet waits for the
            // result on the calling thread.
            done = SettingsWriter.set(this.context, new Setting(SettingScope.Global, "mobile_data", enabled ? "1" : "0", false, 0, 0))
                    .onErrorReturnItem(false).blockingGet();
        }
        // Success carries no value; failure names the requested state.
        return done ? new ImportSuccess() : new ErrorResult("Couldn't turn mobile data " + (enabled ? "on" : "off"));
    }
}
