package com.fenvolia.taskerm.action;

/**
 * An input that can carry its own API key for the service the action calls.
 */
public interface ActionInput {
    String getApiKey();
}
