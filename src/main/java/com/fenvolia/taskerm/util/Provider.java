package com.fenvolia.taskerm.util;

/**
 * Receives a value once it is there.
 */
public interface Provider<T> {
    void invoke(T value);
}
