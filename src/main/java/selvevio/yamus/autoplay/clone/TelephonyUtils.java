package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 * Reaches the phone service's internal interface, which some devices let apps use.
 */
public class TelephonyUtils {
    // Null when the device has no phone or hides the interface.
    public static ITelephony getTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return null;
        try {
            Method m = TelephonyManager.class.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            return (ITelephony) m.invoke(tm);
        } catch (Exception e) {
            Log.debug("TelephonyUtils", "no telephony interface", e);
            return null;
        }
    }
}
