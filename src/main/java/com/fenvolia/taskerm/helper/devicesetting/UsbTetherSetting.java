/*
 * Turns USB tethering on or off by delegating to TetherHelper. It passes the label "tetherUsb" and
 * the matching logger singleton, and returns TetherHelper's ActionResult unchanged.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ExecuteService;

import android.annotation.SuppressLint;

import com.fenvolia.taskerm.tether.TetherHelper;
import com.fenvolia.taskerm.util.ActionResult;

@SuppressLint("PrivateApi")
public final class UsbTetherSetting {

    private final ExecuteService service;

    public UsbTetherSetting(ExecuteService service) {
        this.service = service;
    }

    public final ActionResult setUsbTethering(boolean enable) {
        // Both directions use the same "tetherUsb" label and differ only in the TetherHelper
        // method and the logger instance.
        return enable ? TetherHelper.enableUsbTether(service, "tetherUsb", UsbTetherEnableLogger.INSTANCE) : TetherHelper.disableUsbTether(service, "tetherUsb", UsbTetherDisableLogger.INSTANCE);
    }
}
