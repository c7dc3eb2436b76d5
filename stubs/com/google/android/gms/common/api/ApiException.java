package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException: a failed Google call with its status code
 * (CommonStatusCodes: 4 sign in required, 7 network error, 8 internal error, ...).
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
