package com.fenvolia.taskerm.function;

import java.util.List;

/**
 * One call of a function: its name and its parameters as text.
 */
public final class FunctionArgs {
    private final String name;
    private final List<String> parameters;

    public FunctionArgs(String name, List<String> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public final String getName() {
        return this.name;
    }

    public final List<String> getParameters() {
        return this.parameters;
    }
}
