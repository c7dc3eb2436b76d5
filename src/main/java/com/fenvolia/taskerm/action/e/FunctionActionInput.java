package com.fenvolia.taskerm.action.e;

import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the function action: the calls "Name(value,value)", one after another. The outputs
 * come from the functions, so the action has no output class of its own.
 */
public final class FunctionActionInput {
    private String function;
    private Class<?> outputClass;

    public FunctionActionInput() {
        this(null, null, 3, null);
    }

    public FunctionActionInput(String function, Class<?> outputClass) {
        this.function = function;
        this.outputClass = outputClass;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public FunctionActionInput(String function, Class<?> outputClass, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (String) null : function, (mask & 2) != 0 ? (Class) null : outputClass);
    }

    @InputField(index = 1)
    public final String getFunction() {
        return this.function;
    }

    public final void setFunction(String function) {
        this.function = function;
    }

    public final Class<?> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<?> outputClass) {
        this.outputClass = outputClass;
    }
}
