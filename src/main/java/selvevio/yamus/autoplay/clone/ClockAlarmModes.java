package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * When the monitor wakes the device for time contexts with an alarm clock (pref "clock_alarm",
 * the mode's ordinal).
 */
public final class ClockAlarmModes {
    public enum ClockAlarmMode {
        Never,
        WhenOff,
        Always
    }

    private ClockAlarmModes() {
    }

    /**
     * One label per mode, in ordinal order.
     */
    public static String[] getLabels(Resources resources) {
        return resources.getStringArray(R.array.clock_alarm_modes);
    }
}
