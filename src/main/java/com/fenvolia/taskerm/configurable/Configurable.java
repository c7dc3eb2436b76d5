package com.fenvolia.taskerm.configurable;

/**
 * Something the user configures through the argument editor (an action, an event, a state),
 * known by its code.
 */
public interface Configurable {
    int getCode();
}
