package com.fenvolia.taskerm.event.system;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The component and filter a profile looks for in the log, and whether the filter is a plain text to look for.
 */
public final class LogCatInput {
    private Bundle outputVariables;
    private String component;
    private String filter;
    private Boolean grepForFilter;

    public LogCatInput(Bundle outputVariables, String component, String filter, Boolean grepForFilter) {
        this.outputVariables = outputVariables;
        this.component = component;
        this.filter = filter;
        this.grepForFilter = grepForFilter;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public LogCatInput(Bundle outputVariables, String component, String filter, Boolean grepForFilter, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : outputVariables, (mask & 2) != 0 ? null : component, (mask & 4) != 0 ? null : filter, (mask & 8) != 0 ? null : grepForFilter);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    @InputField(index = 1)
    public final String getComponent() {
        return this.component;
    }

    public final void setComponent(String component) {
        this.component = component;
    }

    @InputField(index = 2)
    public final String getFilter() {
        return this.filter;
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    @InputField(index = 3)
    public final Boolean getGrepForFilter() {
        return this.grepForFilter;
    }

    public final void setGrepForFilter(Boolean grepForFilter) {
        this.grepForFilter = grepForFilter;
    }

    /**
     * True when neither a component nor a filter is set (an empty text is not set), so no line
     * could match.
     */
    public final boolean getAreAllFiltersNull() {
        return (this.component == null || this.component.isEmpty()) && (this.filter == null || this.filter.isEmpty());
    }
}
