package com.fenvolia.taskerm.helper;

/** ActionEditResult under another name. */
public interface HelperHasArgsEdit {
}
