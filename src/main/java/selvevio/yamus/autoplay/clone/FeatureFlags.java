package selvevio.yamus.autoplay.clone;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Device features reached through hidden platform calls.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * Switches the wifi hotspot with the hidden WifiManager.setWifiApEnabled call. False when the
     * call is missing, refused or fails, so the caller can try another way.
     */
    public static boolean setWifiApEnabled(WifiManager wm, boolean enable) {
        try {
            Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wm, null, enable);
        } catch (Exception e) {
            Log.warn("FeatureFlags", "setWifiApEnabled: " + e);
            return false;
        }
    }
}
