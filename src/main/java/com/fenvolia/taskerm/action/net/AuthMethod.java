package com.fenvolia.taskerm.action.net;

/**
 * HTTP Auth's methods, in the order of R.array.http_auth_methods.
 */
public enum AuthMethod {
    OAuth2, UserPass
}
