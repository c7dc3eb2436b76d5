package com.fenvolia.taskerm.action.audio;

/**
 * Do Not Disturb modes in the order of R.array.interrupt_modes; InterruptionFilters maps the
 * ordinal to the system's interruption filter.
 */
public enum DndMode {
    All,
    Priority,
    None,
    Alarms
}
