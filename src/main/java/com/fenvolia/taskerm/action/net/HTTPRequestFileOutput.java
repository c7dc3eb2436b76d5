/*
 * Immutable record of one finished request that HttpRequestRunner builds when a file to save the
 * body to was given; each getter is exposed as an output variable under the http prefix.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The response of HTTP Request when its body went to a file: its status code, the file and its
 * headers.
 */
@TaskerOutputObject(varPrefix = "http")
public final class HTTPRequestFileOutput {
    /**
     * Any status, 4xx and 5xx included, since the runner treats every response it gets as success.
     */
    private final int responseCode;
    private final String fileOutput;
    /**
     * One "Name:value" entry per response header, several values for a name joined by commas.
     */
    private final String[] headers;

    public HTTPRequestFileOutput(int responseCode, String fileOutput, String[] headers) {
        this.responseCode = responseCode;
        this.fileOutput = fileOutput;
        this.headers = headers;
    }

    @TaskerOutputVariable(name = "response_code", labelResId = R.string.pl_http_response_code)
    public final int getResponseCode() {
        return this.responseCode;
    }

    @TaskerOutputVariable(name = "file_output", labelResId = R.string.pl_http_file_output)
    public final String getFileOutput() {
        return this.fileOutput;
    }

    @TaskerOutputVariable(name = "headers", labelResId = R.string.pl_http_headers, htmlLabelResId = R.string.pl_http_headers_description)
    public final String[] getHeaders() {
        return this.headers;
    }
}
