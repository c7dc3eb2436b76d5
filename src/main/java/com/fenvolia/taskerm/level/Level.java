package com.fenvolia.taskerm.level;

/**
 * The level an event type runs at.
 */
public enum Level {
    Level1,
    Level15
}
