/*
 * Immutable record that HttpRequestRunner builds when no output file was given; each getter is
 * exposed as an output variable under the http prefix.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The response of HTTP Request: its status code, its body as text and its headers.
 */
@TaskerOutputObject(varPrefix = "http")
public final class HTTPRequestOutput {
    /**
     * Can be an error status; the runner still reports success.
     */
    private final int responseCode;
    /**
     * The body decoded with the charset named in the response's Content-Type, or with UTF-8 when
     * none or an unknown one is named.
     */
    private final String data;
    private final String[] headers;

    public HTTPRequestOutput(int responseCode, String data, String[] headers) {
        this.responseCode = responseCode;
        this.data = data;
        this.headers = headers;
    }

    @TaskerOutputVariable(name = "response_code", labelResId = R.string.pl_http_response_code)
    public final int getResponseCode() {
        return this.responseCode;
    }

    @TaskerOutputVariable(name = "data", labelResId = R.string.pl_http_data)
    public final String getData() {
        return this.data;
    }

    @TaskerOutputVariable(name = "headers", labelResId = R.string.pl_http_headers, htmlLabelResId = R.string.pl_http_headers_description)
    public final String[] getHeaders() {
        return this.headers;
    }
}
