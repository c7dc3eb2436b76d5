package com.fenvolia.taskerm.helper;

/** HasArgsEditHelper under another name. */
public interface HelperActivityActionEdit<A, B, C, D, E> {
}
