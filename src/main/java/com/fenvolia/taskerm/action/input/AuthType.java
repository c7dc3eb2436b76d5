package com.fenvolia.taskerm.action.input;

/**
 * How the authentication dialog checks the user, in the order of R.array.authentication_dialog_type_sources.
 */
public enum AuthType {
    Credentials, Biometric
}
