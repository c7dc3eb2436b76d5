package com.fenvolia.taskerm.util;

/**
 * A success with no payload.
 */
public class ImportSuccess extends Result<Object, ErrorInfo> {
    public ImportSuccess() {
        super(true, null, null);
    }
}
