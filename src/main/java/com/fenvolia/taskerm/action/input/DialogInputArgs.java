/*
 * Carries the dialog input action's settings at indexes 1 to 7 to DialogInputRunner, and all of
 * them start null. The runner parses inputType after trimming it and treats unparsable text as no
 * input type. It uses 30 seconds when timeout is null, reads null flags as false, and wraps the
 * entered text in an OutputDialogInput.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the dialog input action; inputType is an android.text.InputType value as text.
 */
public final class DialogInputArgs {
    private String title;
    private String text;
    private String defaultInput;
    /**
     * Seconds the dialog waits; the runner uses 30 when this is null.
     */
    private Integer timeout;
    /**
     * Decimal text, which the editor's picker writes here. It is trimmed before parsing, and text
     * that isn't a whole number reaches the dialog as null.
     */
    private String inputType;
    /**
     * Passed to the dialog as false when null.
     */
    private Boolean useHtml;
    /**
     * Passed to the dialog as false when null.
     */
    private Boolean preSelectInput;
    private Class<OutputDialogInput> outputClass;

    public DialogInputArgs() {
        // Mask 255 covers bits 1 through 128, so the seven inputs default to null and outputClass
        // defaults to OutputDialogInput.class.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public DialogInputArgs(String title, String text, String defaultInput, Integer timeout, String inputType, Boolean useHtml, Boolean preSelectInput, Class<OutputDialogInput> outputClass) {
        this.title = title;
        this.text = text;
        this.defaultInput = defaultInput;
        this.timeout = timeout;
        this.inputType = inputType;
        this.useHtml = useHtml;
        this.preSelectInput = preSelectInput;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public DialogInputArgs(String title, String text, String defaultInput, Integer timeout, String inputType, Boolean useHtml, Boolean preSelectInput, Class<OutputDialogInput> outputClass, int mask, DefaultConstructorMarker marker) {
        // For example, mask 8 replaces only timeout with null and keeps every other argument as
        // given.
        this((mask & 1) != 0 ? (String) null : title, (mask & 2) != 0 ? (String) null : text, (mask & 4) != 0 ? (String) null : defaultInput, (mask & 8) != 0 ? (Integer) null : timeout, (mask & 16) != 0 ? (String) null : inputType, (mask & 32) != 0 ? (Boolean) null : useHtml, (mask & 64) != 0 ? (Boolean) null : preSelectInput, (mask & 128) != 0 ? OutputDialogInput.class : outputClass);
    }

    @InputField(index = 1)
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @InputField(index = 2)
    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    @InputField(index = 3)
    public final String getDefaultInput() {
        return this.defaultInput;
    }

    public final void setDefaultInput(String defaultInput) {
        this.defaultInput = defaultInput;
    }

    @InputField(index = 4)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @InputField(index = 5)
    public final String getInputType() {
        return this.inputType;
    }

    public final void setInputType(String inputType) {
        this.inputType = inputType;
    }

    @InputField(index = 6)
    public final Boolean getUseHtml() {
        return this.useHtml;
    }

    public final void setUseHtml(Boolean useHtml) {
        this.useHtml = useHtml;
    }

    @InputField(index = 7)
    public final Boolean getPreSelectInput() {
        return this.preSelectInput;
    }

    public final void setPreSelectInput(Boolean preSelectInput) {
        this.preSelectInput = preSelectInput;
    }

    public final Class<OutputDialogInput> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputDialogInput> outputClass) {
        this.outputClass = outputClass;
    }
}
