package com.fenvolia.taskerm.action.input;

/**
 * Input of the input method select action, which has no arguments.
 */
public final class InputMethodSelectArgs {
}
