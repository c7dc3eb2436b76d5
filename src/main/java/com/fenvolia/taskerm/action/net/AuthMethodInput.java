/*
 * Carries HTTP Auth's input: the method, the OAuth2 fields, and the user name and password, each
 * exposed to the editor through an InputField index from 1 to 10. The constructor's mask decides
 * which fields start unset. The plain getters return null for an unset field, while getMethod and
 * getTimeoutNonNull substitute defaults. getOutputClass tells the editor which outputs to list.
 */
package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of HTTP Auth. OAuth2: client id and secret, the authorization (code) endpoint, the token
 * (refresh) endpoint, the scopes, whether to ask the user again even with a saved token, and the
 * seconds to wait for the user. UserPass: user name and password.
 */
public class AuthMethodInput {
    private AuthMethod method;
    private String clientId;
    private String clientSecret;
    private String endpointCode;
    private String endpointRefresh;
    private String scopes;
    private Boolean reauthenticate;
    private Integer timeout;
    private String userName;
    private String password;

    // Bit 2 << i of mask leaves argument i + 1 unset; the output variables argument is not kept.
    protected AuthMethodInput(Bundle outputVariables, AuthMethod method, String clientId, String clientSecret, String endpointCode, String endpointRefresh, String scopes, Boolean reauthenticate, Integer timeout, String userName, String password, int mask) {
        // Bit 1 is never read here. Bit 2 maps to method and each later field doubles, up to 1024
        // for password, so for example mask 6 clears method and clientId.
        this.method = (mask & 2) != 0 ? null : method;
        this.clientId = (mask & 4) != 0 ? null : clientId;
        this.clientSecret = (mask & 8) != 0 ? null : clientSecret;
        this.endpointCode = (mask & 16) != 0 ? null : endpointCode;
        this.endpointRefresh = (mask & 32) != 0 ? null : endpointRefresh;
        this.scopes = (mask & 64) != 0 ? null : scopes;
        this.reauthenticate = (mask & 128) != 0 ? null : reauthenticate;
        this.timeout = (mask & 256) != 0 ? null : timeout;
        this.userName = (mask & 512) != 0 ? null : userName;
        this.password = (mask & 1024) != 0 ? null : password;
    }

    /**
     * OAuth2 when not set.
     */
    @InputField(index = 1)
    public final AuthMethod getMethod() {
        // Only the returned value is defaulted and the field itself stays null, so setMethod(null)
        // brings back the OAuth2 default.
        return this.method != null ? this.method : AuthMethod.OAuth2;
    }

    public final void setMethod(AuthMethod method) {
        this.method = method;
    }

    @InputField(index = 2)
    public final String getClientId() {
        return this.clientId;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @InputField(index = 3)
    public final String getClientSecret() {
        return this.clientSecret;
    }

    public final void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    @InputField(index = 4)
    public final String getEndpointCode() {
        return this.endpointCode;
    }

    public final void setEndpointCode(String endpointCode) {
        this.endpointCode = endpointCode;
    }

    @InputField(index = 5)
    public final String getEndpointRefresh() {
        return this.endpointRefresh;
    }

    public final void setEndpointRefresh(String endpointRefresh) {
        this.endpointRefresh = endpointRefresh;
    }

    @InputField(index = 6)
    public final String getScopes() {
        return this.scopes;
    }

    public final void setScopes(String scopes) {
        this.scopes = scopes;
    }

    @InputField(index = 7)
    public final Boolean getReauthenticate() {
        return this.reauthenticate;
    }

    public final void setReauthenticate(Boolean reauthenticate) {
        this.reauthenticate = reauthenticate;
    }

    @InputField(index = 8)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * Unboxes with 30 seconds as the default, whereas getTimeout still returns null. A stored 0 or
     * negative value is passed through unchanged.
     */
    public final int getTimeoutNonNull() {
        return this.timeout != null ? this.timeout : 30;
    }

    @InputField(index = 9)
    public final String getUserName() {
        return this.userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    @InputField(index = 10)
    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * The outputs of HTTP Auth, which the editor lists.
     */
    public final Class<?> getOutputClass() {
        return HttpAuthOutput.class;
    }
}
