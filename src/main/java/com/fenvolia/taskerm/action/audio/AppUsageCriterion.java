package com.fenvolia.taskerm.action.audio;

/**
 * What most(...) of the App Info action ranks apps by: time in front or times opened. The names
 * are written into the spec as they are.
 */
public enum AppUsageCriterion {
    time,
    opened
}
