package com.fenvolia.taskerm.util;

/**
 * The error part of a failed Result.
 */
public interface ErrorInfo {
    String getErrorMessage();
}
