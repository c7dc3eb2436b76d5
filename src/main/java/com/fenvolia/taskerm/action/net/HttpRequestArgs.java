/*
 * Subclass under which HttpRequestAction builds its input; it adds nothing to HttpRequestInput.
 */
package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name HttpRequestAction gives its input (HttpRequestInput).
 */
public final class HttpRequestArgs extends HttpRequestInput {
    /**
     * Forwards every argument except the marker to HttpRequestInput, whose mask bits leave the
     * matching fields null.
     */
    public HttpRequestArgs(Bundle outputVariables, HttpMethod method, String url, String headers, String queryParameters, String body, String fileToSend, String fileOutput, Integer timeout, Boolean trustAnyCertificate, Boolean followRedirects, int mask, DefaultConstructorMarker marker) {
        super(outputVariables, method, url, headers, queryParameters, body, fileToSend, fileOutput, timeout, trustAnyCertificate, followRedirects, mask);
    }
}
