/*
 * Subclass under which HttpAuthAction builds its input; it adds nothing to AuthMethodInput.
 */
package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name HttpAuthAction gives its input (AuthMethodInput).
 */
public final class HttpAuthArgs extends AuthMethodInput {
    /**
     * Passes every argument except the marker, mask included, to AuthMethodInput's constructor
     * unchanged.
     */
    public HttpAuthArgs(Bundle outputVariables, AuthMethod method, String clientId, String clientSecret, String endpointCode, String endpointRefresh, String scopes, Boolean reauthenticate, Integer timeout, String userName, String password, int mask, DefaultConstructorMarker marker) {
        super(outputVariables, method, clientId, clientSecret, endpointCode, endpointRefresh, scopes, reauthenticate, timeout, userName, password, mask);
    }
}
