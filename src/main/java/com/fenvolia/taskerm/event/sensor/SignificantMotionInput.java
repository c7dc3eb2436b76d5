package com.fenvolia.taskerm.event.sensor;

/**
 * Significant motion has nothing to configure and nothing to compare.
 */
public final class SignificantMotionInput {
}
