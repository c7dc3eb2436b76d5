package com.fenvolia.taskerm.action.system;

/**
 * Set when the app itself is about to change the next alarm, so that the receiver does not report
 * that one change as an Alarm Changed event.
 */
public final class AlarmChangeIgnore {
    private static volatile boolean ignoring;

    private AlarmChangeIgnore() {
    }

    public static boolean isIgnoring() {
        return ignoring;
    }

    public static void setIgnoring(boolean ignoring) {
        AlarmChangeIgnore.ignoring = ignoring;
    }
}
