/*
 * Holds the subject and body of an error report, both fixed at construction.
 */
package com.fenvolia.taskerm.util;

public final class ErrorReport {
    private final String subject;
    private final String body;

    public ErrorReport(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getBody() {
        return this.body;
    }
}
