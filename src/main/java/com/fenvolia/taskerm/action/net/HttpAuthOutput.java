package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * What HTTP Auth gives: the header line ("Authorization:...") to put into HTTP Request's headers.
 */
@TaskerOutputObject(varPrefix = "http_auth")
public final class HttpAuthOutput {
    private final String headers;

    public HttpAuthOutput(String headers) {
        this.headers = headers;
    }

    @TaskerOutputVariable(name = "headers", labelResId = R.string.pl_http_auth_headers, htmlLabelResId = R.string.pl_http_auth_headers_description)
    public final String getHeaders() {
        return this.headers;
    }
}
