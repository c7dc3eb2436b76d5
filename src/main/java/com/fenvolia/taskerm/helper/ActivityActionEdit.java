package com.fenvolia.taskerm.helper;

/** HasArgsEditHelper under another name. */
public interface ActivityActionEdit {
}
