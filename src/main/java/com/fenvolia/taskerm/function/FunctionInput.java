package com.fenvolia.taskerm.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of a function's input: index is its place in the call's parameters,
 * explanationResId the question the editor asks for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FunctionInput {
    int index();

    int explanationResId();
}
