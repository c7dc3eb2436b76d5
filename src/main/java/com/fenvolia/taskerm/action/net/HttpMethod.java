package com.fenvolia.taskerm.action.net;

/**
 * HTTP Request's methods, in the order of R.array.http_request_methods.
 */
public enum HttpMethod {
    GET, POST, HEAD, PUT, PATCH, DELETE, OPTIONS, TRACE;

    /**
     * The methods that send the body or file given (HttpRequestHelper shows those arguments for
     * them).
     */
    public final boolean sendsBody() {
        return this == POST || this == PUT || this == PATCH || this == DELETE || this == OPTIONS;
    }
}
