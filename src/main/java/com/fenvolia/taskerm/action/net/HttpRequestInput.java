/*
 * Mutable holder of HTTP Request's arguments, which HttpRequestRunner reads through the getters. A
 * null field means unset: getMethod and getTimeoutNonNull substitute defaults for it, while the
 * runner treats a null Boolean as false and a null URL as an error. The InputField indexes number
 * the arguments in the order the constructor takes them, so index n corresponds to mask bit 1 <<
 * n.
 */
package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of HTTP Request: method and URL; headers ("Name:Value") and query parameters
 * ("name:value"), one a line; the body or a file to send; a file to save the response to; the
 * timeout in seconds; whether any certificate is trusted and redirects are followed.
 */
public class HttpRequestInput {
    private HttpMethod method;
    private String url;
    /**
     * Raw text that the runner splits into lines; a non-empty line with no colon, or one starting
     * with a colon, makes the request fail, as does the same in queryParameters.
     */
    private String headers;
    private String queryParameters;
    private String body;
    /**
     * When set, the runner sends this file's bytes instead of body.
     */
    private String fileToSend;
    private String fileOutput;
    /**
     * Seconds, used for both connecting and reading; null means 30.
     */
    private Integer timeout;
    /**
     * Null counts as false, as it does for followRedirects.
     */
    private Boolean trustAnyCertificate;
    private Boolean followRedirects;

    // Bit 2 << i of mask leaves argument i + 1 unset; the output variables argument is not kept.
    protected HttpRequestInput(Bundle outputVariables, HttpMethod method, String url, String headers, String queryParameters, String body, String fileToSend, String fileOutput, Integer timeout, Boolean trustAnyCertificate, Boolean followRedirects, int mask) {
        // Example: mask 258 (2 + 256) leaves method and timeout null, so getMethod gives GET and
        // getTimeoutNonNull gives 30 whatever values were passed in.
        this.method = (mask & 2) != 0 ? null : method;
        this.url = (mask & 4) != 0 ? null : url;
        this.headers = (mask & 8) != 0 ? null : headers;
        this.queryParameters = (mask & 16) != 0 ? null : queryParameters;
        this.body = (mask & 32) != 0 ? null : body;
        this.fileToSend = (mask & 64) != 0 ? null : fileToSend;
        this.fileOutput = (mask & 128) != 0 ? null : fileOutput;
        this.timeout = (mask & 256) != 0 ? null : timeout;
        this.trustAnyCertificate = (mask & 512) != 0 ? null : trustAnyCertificate;
        this.followRedirects = (mask & 1024) != 0 ? null : followRedirects;
    }

    /**
     * GET when not set.
     */
    @InputField(index = 1)
    public final HttpMethod getMethod() {
        return this.method != null ? this.method : HttpMethod.GET;
    }

    public final void setMethod(HttpMethod method) {
        this.method = method;
    }

    /**
     * Null here makes the runner stop with an error before opening any connection.
     */
    @InputField(index = 2)
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @InputField(index = 3)
    public final String getHeaders() {
        return this.headers;
    }

    public final void setHeaders(String headers) {
        this.headers = headers;
    }

    @InputField(index = 4)
    public final String getQueryParameters() {
        return this.queryParameters;
    }

    public final void setQueryParameters(String queryParameters) {
        this.queryParameters = queryParameters;
    }

    @InputField(index = 5)
    public final String getBody() {
        return this.body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    @InputField(index = 6)
    public final String getFileToSend() {
        return this.fileToSend;
    }

    public final void setFileToSend(String fileToSend) {
        this.fileToSend = fileToSend;
    }

    @InputField(index = 7)
    public final String getFileOutput() {
        return this.fileOutput;
    }

    public final void setFileOutput(String fileOutput) {
        this.fileOutput = fileOutput;
    }

    @InputField(index = 8)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * The runner multiplies this by 1000 for the connection's millisecond timeouts.
     */
    public final int getTimeoutNonNull() {
        return this.timeout != null ? this.timeout : 30;
    }

    @InputField(index = 9)
    public final Boolean getTrustAnyCertificate() {
        return this.trustAnyCertificate;
    }

    public final void setTrustAnyCertificate(Boolean trustAnyCertificate) {
        this.trustAnyCertificate = trustAnyCertificate;
    }

    @InputField(index = 10)
    public final Boolean getFollowRedirects() {
        return this.followRedirects;
    }

    public final void setFollowRedirects(Boolean followRedirects) {
        this.followRedirects = followRedirects;
    }
}
