package com.fenvolia.taskerm.util;

/**
 * What an action, a generic action or a request hands back: success or not.
 */
public interface ActionResult {
    boolean isSuccess();
}
