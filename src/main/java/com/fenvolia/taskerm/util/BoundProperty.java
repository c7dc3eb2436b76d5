/*
 * Pairs one receiver object with an AnnotatedProperty. The getter and annotation come straight
 * from the wrapped property.
 */
package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * An annotated property together with the object it is read from.
 */
public final class BoundProperty<T> {
    private final T receiver;
    private final AnnotatedProperty property;

    public BoundProperty(T receiver, AnnotatedProperty property) {
        this.receiver = receiver;
        this.property = property;
    }

    public final Method getGetter() {
        return this.property.getGetter();
    }

    public final Annotation getAnnotation() {
        return this.property.getAnnotation();
    }
}
