/*
 * Turns the Wi-Fi hotspot on or off. It tries FeatureFlags.setWifiApEnabled first, but only when
 * ApiLevel.hasTetherApi is true. If that does not succeed, it falls back to TetherHelper, passing
 * the action name and the debugger callback. Any throwable from the fallback becomes an
 * ErrorResult, with a specific explanation when the cause chain holds a SecurityException
 * mentioning TETHER_PRIVILEGED.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.FeatureFlags;
import selvevio.yamus.autoplay.clone.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.fenvolia.taskerm.tether.TetherHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ApiLevel;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import selvevio.yamus.autoplay.clone.ResourceUtils;
import com.fenvolia.taskerm.util.ThrowableHelpersKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressLint("PrivateApi")
public final class WifiTetherSetting {


    private final ExecuteService service;


    private final Action action;

    /**
     * Receives progress messages from TetherHelper during the fallback path.
     */
    private final Function1<String, Unit> debugger;


    public final ActionResult setWifiTethering(final WifiManager wm, final boolean enable) {


        // The && short-circuits, so setWifiApEnabled is called only when hasTetherApi is true. A
        // false return from it falls through to TetherHelper rather than failing.
        if (ApiLevel.hasTetherApi() && FeatureFlags.setWifiApEnabled(wm, enable)) {
            return new ImportSuccess();
        }

        // The action name is both TetherHelper's label and the prefix of the generic error
        // message.
        String actionName = action.getName();
        try {
            ActionResult result;
            if (enable) {
                Context context = service;
                result = TetherHelper.enableWifiTether(context, actionName, debugger);
            } else {
                Context context = service;
                result = TetherHelper.disableWifiTether(context, actionName, debugger);
            }
            return result;
        } catch (Throwable e) {
            // Look through the whole cause chain for a SecurityException
            Throwable securityException = null;
            // The first SecurityException anywhere in the chain is used, so one wrapped inside
            // another exception is still found.
            for (Object cause : (Iterable<?>) ThrowableHelpersKt.getCauseChain(e)) {
                if (cause instanceof SecurityException) {
                    securityException = (Throwable) cause;
                    break;
                }
            }
            if (securityException != null) {
                // A SecurityException whose text lacks TETHER_PRIVILEGED falls through to the
                // generic message.
                if (securityException.toString().contains("TETHER_PRIVILEGED")) {
                    return new ErrorResult("Unfortunately your device is blocking you from using this function.\n\nThe only way to use it is if you have a rooted device and by making Tasker a system app: \n\n" + ResourceUtils.getString(service, R.string.hint_make_tasker_system_app, new Object[0]));
                }
            }
            // For an action named "Wifi Tether", this yields "Wifi Tether: " followed by the
            // throwable's description.
            return new ErrorResult(actionName + ": " + ThrowableHelpersKt.getDescription(e));
        }
    }

    public WifiTetherSetting(ExecuteService service, Action action, Function1<? super String, Unit> debugger) {

        this.service = service;
        this.action = action;
        // The callback is stored as Function1<String, Unit> and is only called with strings.
        this.debugger = (Function1<String, Unit>) debugger;
    }

}
