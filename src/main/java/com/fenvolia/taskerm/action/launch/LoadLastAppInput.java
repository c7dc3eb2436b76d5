package com.fenvolia.taskerm.action.launch;

/**
 * Input of the Load Last App action, which has no arguments.
 */
public final class LoadLastAppInput {
}
