package com.fenvolia.taskerm.configurable;

/**
 * The configurables of one kind, looked up by code.
 */
public interface ConfigurableList<T extends Configurable> {
    boolean hasCode(int code);

    T getByCode(int code);
}
