package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * One shared Function1 that logs each String it receives at debug level under tag "E" and returns
 * Unit. UsbTetherSetting passes it as the progress callback when turning USB tethering on.
 */
final class UsbTetherEnableLogger extends Lambda implements Function1 {
    public static final UsbTetherEnableLogger INSTANCE = new UsbTetherEnableLogger();

    @Override
    public Object invoke(Object o) {
        log((String) o);
        return Unit.INSTANCE;
    }
    void log(String log) {
        Log.debug("E", log);
    }

    UsbTetherEnableLogger() {
        // Arity 1 matches Function1, which takes one argument.
        super(1);
    }
}
