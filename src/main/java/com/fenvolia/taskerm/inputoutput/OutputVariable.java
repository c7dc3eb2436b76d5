package com.fenvolia.taskerm.inputoutput;

/**
 * One output variable as the editor lists it. A multiple one is an array: %name1, %name2, ...
 */
public final class OutputVariable {
    private final String prefix;
    private final String name;
    private final String label;
    private final String description;
    private final boolean multiple;

    public OutputVariable(String prefix, String name, String label, String description, boolean multiple) {
        this.prefix = prefix;
        this.name = name;
        this.label = label;
        this.description = description;
        this.multiple = multiple;
    }

    /**
     * The variable's name with its %, e.g. %app_used, or %app_used() for an array.
     */
    public final String getVarName() {
        return OutputsHelper.varName(this.prefix, this.name) + (this.multiple ? "()" : "");
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isMultiple() {
        return this.multiple;
    }
}
