/*
 * Holds the authentication dialog action's settings at editor indexes 0 to 9. Every field is
 * nullable and starts null. AuthenticationDialogRunner turns nulls into defaults: 3 attempts, a
 * 10-second timeout and false for the two flags. It reads field 6 by its unexpanded name to store
 * whether authentication succeeded.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the authentication dialog: the prompt's texts, how many failed attempts and how long it
 * waits, and the variable that gets the result.
 */
public final class AuthenticationDialogArgs {
    /**
     * Biometric picks the biometric prompt; Credentials or null asks only for the device
     * credential.
     */
    private AuthType type;
    private String title;
    /**
     * Shown only by a biometric prompt; the credential prompt ignores it.
     */
    private String subtitle;
    private String description;
    /**
     * Text of the prompt's negative button. It is used only by a biometric prompt that does not
     * also allow the device credential, and null falls back to the platform's Cancel label.
     */
    private String cancelText;
    /**
     * Failed biometric matches allowed before the dialog gives up, 3 when null; the credential
     * prompt does not count failures.
     */
    private Integer attempts;
    /**
     * Name of the variable that gets true or false. The runner reads argument 6 unexpanded and
     * adds a leading % when it is missing, so ok becomes %ok.
     */
    private String resultVariable;
    /**
     * Seconds before the prompt is cancelled with a timeout error, 10 when null.
     */
    private Integer timeout;
    /**
     * Passed only to the biometric prompt; null counts as false.
     */
    private Boolean confirmationRequired;
    /**
     * When true, a biometric prompt also accepts the device credential and drops its negative
     * button.
     */
    private Boolean deviceCredentialAllowed;

    public AuthenticationDialogArgs() {
        // Mask 1023 sets all ten bits, 1 through 512, so every field defaults to null.
        this(null, null, null, null, null, null, null, null, null, null, 1023, null);
    }

    public AuthenticationDialogArgs(AuthType type, String title, String subtitle, String description, String cancelText, Integer attempts, String resultVariable, Integer timeout, Boolean confirmationRequired, Boolean deviceCredentialAllowed) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.cancelText = cancelText;
        this.attempts = attempts;
        this.resultVariable = resultVariable;
        this.timeout = timeout;
        this.confirmationRequired = confirmationRequired;
        this.deviceCredentialAllowed = deviceCredentialAllowed;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public AuthenticationDialogArgs(AuthType type, String title, String subtitle, String description, String cancelText, Integer attempts, String resultVariable, Integer timeout, Boolean confirmationRequired, Boolean deviceCredentialAllowed, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (AuthType) null : type, (mask & 2) != 0 ? (String) null : title, (mask & 4) != 0 ? (String) null : subtitle, (mask & 8) != 0 ? (String) null : description, (mask & 16) != 0 ? (String) null : cancelText, (mask & 32) != 0 ? (Integer) null : attempts, (mask & 64) != 0 ? (String) null : resultVariable, (mask & 128) != 0 ? (Integer) null : timeout, (mask & 256) != 0 ? (Boolean) null : confirmationRequired, (mask & 512) != 0 ? (Boolean) null : deviceCredentialAllowed);
    }

    @InputField(index = 0)
    public final AuthType getType() {
        return this.type;
    }

    public final void setType(AuthType type) {
        this.type = type;
    }

    @InputField(index = 1)
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @InputField(index = 2)
    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @InputField(index = 3)
    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    @InputField(index = 4)
    public final String getCancelText() {
        return this.cancelText;
    }

    public final void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    @InputField(index = 5)
    public final Integer getAttempts() {
        return this.attempts;
    }

    public final void setAttempts(Integer attempts) {
        this.attempts = attempts;
    }

    @InputField(index = 6)
    public final String getResultVariable() {
        return this.resultVariable;
    }

    public final void setResultVariable(String resultVariable) {
        this.resultVariable = resultVariable;
    }

    @InputField(index = 7)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @InputField(index = 8)
    public final Boolean getConfirmationRequired() {
        return this.confirmationRequired;
    }

    public final void setConfirmationRequired(Boolean confirmationRequired) {
        this.confirmationRequired = confirmationRequired;
    }

    @InputField(index = 9)
    public final Boolean getDeviceCredentialAllowed() {
        return this.deviceCredentialAllowed;
    }

    public final void setDeviceCredentialAllowed(Boolean deviceCredentialAllowed) {
        this.deviceCredentialAllowed = deviceCredentialAllowed;
    }
}
