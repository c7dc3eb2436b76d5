package selvevio.yamus.autoplay.clone;

import android.app.NotificationManager;

public final class InterruptionFilters {
    private InterruptionFilters() {
    }

    /**
     * Do Not Disturb modes in their order (all, priority, none, alarms) to the system's filters.
     */
    public static int fromDndMode(int mode) {
        switch (mode) {
            case 0:
                return NotificationManager.INTERRUPTION_FILTER_ALL;
            case 1:
                return NotificationManager.INTERRUPTION_FILTER_PRIORITY;
            case 2:
                return NotificationManager.INTERRUPTION_FILTER_NONE;
            case 3:
                return NotificationManager.INTERRUPTION_FILTER_ALARMS;
            default:
                return NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
        }
    }
}
