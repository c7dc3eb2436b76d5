package com.fenvolia.taskerm.inputoutput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of one output variable. labelResId names it in the editor and htmlLabelResId
 * describes it; 0 means none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerOutputVariable {
    String name();

    int labelResId() default 0;

    int htmlLabelResId() default 0;
}
