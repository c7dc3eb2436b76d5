/*
 * Holds the settings of the get voice action as nullable fields that GetVoiceRunner reads. A null
 * means "not set", and the runner replaces it with its own fallback. Each getter marked InputField
 * exposes one field as an action input. The Kotlin-style mask constructor fills every argument
 * whose bit is set with its default, and the no-argument constructor relies on it.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the get voice action; languageModel is the index in R.array.language_models.
 */
public final class GetVoiceArgs {
    private String title;
    /**
     * GetVoiceRunner picks web search only when this is exactly 1; null or any other value gives
     * free form.
     */
    private Integer languageModel;
    private String language;
    /**
     * Null becomes 1 in GetVoiceRunner.
     */
    private Integer maxResults;
    /**
     * Seconds; null becomes 30 in GetVoiceRunner.
     */
    private Integer timeout;
    /**
     * Only Boolean.TRUE skips the dialog; null and false both show it.
     */
    private Boolean hidePopup;
    /**
     * No getter marks this as an input field, so it never comes from the user; the defaults set it
     * to OutputGetVoice.class.
     */
    private Class<OutputGetVoice> outputClass;

    public GetVoiceArgs() {
        // 127 is 1+2+4+8+16+32+64, so all seven bits are set: the six inputs become null and
        // outputClass becomes OutputGetVoice.class.
        this(null, null, null, null, null, null, null, 127, null);
    }

    public GetVoiceArgs(String title, Integer languageModel, String language, Integer maxResults, Integer timeout, Boolean hidePopup, Class<OutputGetVoice> outputClass) {
        this.title = title;
        this.languageModel = languageModel;
        this.language = language;
        this.maxResults = maxResults;
        this.timeout = timeout;
        this.hidePopup = hidePopup;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public GetVoiceArgs(String title, Integer languageModel, String language, Integer maxResults, Integer timeout, Boolean hidePopup, Class<OutputGetVoice> outputClass, int mask, DefaultConstructorMarker marker) {
        // For example, mask 64 keeps the six values passed in and puts OutputGetVoice.class in
        // place of outputClass.
        this((mask & 1) != 0 ? (String) null : title, (mask & 2) != 0 ? (Integer) null : languageModel, (mask & 4) != 0 ? (String) null : language, (mask & 8) != 0 ? (Integer) null : maxResults, (mask & 16) != 0 ? (Integer) null : timeout, (mask & 32) != 0 ? (Boolean) null : hidePopup, (mask & 64) != 0 ? OutputGetVoice.class : outputClass);
    }

    /**
     * Indices run 0 to 5 over the six inputs in field order.
     */
    @InputField(index = 0)
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @InputField(index = 1)
    public final Integer getLanguageModel() {
        return this.languageModel;
    }

    public final void setLanguageModel(Integer languageModel) {
        this.languageModel = languageModel;
    }

    @InputField(index = 2)
    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    @InputField(index = 3)
    public final Integer getMaxResults() {
        return this.maxResults;
    }

    public final void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    @InputField(index = 4)
    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @InputField(index = 5)
    public final Boolean getHidePopup() {
        return this.hidePopup;
    }

    public final void setHidePopup(Boolean hidePopup) {
        this.hidePopup = hidePopup;
    }

    public final Class<OutputGetVoice> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputGetVoice> outputClass) {
        this.outputClass = outputClass;
    }
}
