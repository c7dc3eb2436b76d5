/*
 * Wraps NotificationManager's interruption-filter calls. isSupported limits them to Android 6 (API
 * 23) and up, and setFilter refuses when the user has not granted notification-policy access.
 * filterToString gives each filter value a short name.
 */
package selvevio.yamus.autoplay.clone;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Reads and sets the Do Not Disturb interruption filter.
 */
public final class DndHelper {
    private DndHelper() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getCurrentFilter(Context context) {
        // getSystemService(Class) and this filter call need API 23, so check isSupported first.
        return context.getSystemService(NotificationManager.class).getCurrentInterruptionFilter();
    }

    /**
     * False when the app has no Do Not Disturb access.
     */
    public static boolean setFilter(Context context, int filter) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A missing grant is reported as false, and the filter is left unchanged.
        if (!manager.isNotificationPolicyAccessGranted()) return false;
        manager.setInterruptionFilter(filter);
        return true;
    }

    /**
     * Any value outside the four known filters, including INTERRUPTION_FILTER_UNKNOWN, gives
     * "unknown".
     */
    public static String filterToString(int filter) {
        switch (filter) {
            case NotificationManager.INTERRUPTION_FILTER_ALL:
                return "all";
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                return "priority";
            case NotificationManager.INTERRUPTION_FILTER_NONE:
                return "none";
            case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                return "alarms";
            default:
                return "unknown";
        }
    }
}
