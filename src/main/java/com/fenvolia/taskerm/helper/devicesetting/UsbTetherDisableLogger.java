/*
 * One shared Function1 that logs each String it receives at debug level under tag "E" and returns
 * Unit. UsbTetherSetting passes it as the progress callback when turning USB tethering off.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UsbTetherDisableLogger extends Lambda implements Function1 {
    public static final UsbTetherDisableLogger INSTANCE = new UsbTetherDisableLogger();

    @Override
    public Object invoke(Object o) {
        // The argument is cast to String, so a non-String value throws ClassCastException.
        log((String) o);
        return Unit.INSTANCE;
    }

    void log(String log) {
        Log.debug("E", log);
    }

    UsbTetherDisableLogger() {
        super(1);
    }
}
