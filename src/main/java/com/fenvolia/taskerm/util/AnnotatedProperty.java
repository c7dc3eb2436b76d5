package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * A property found through an annotation on its getter; the setter is null for a read-only one.
 */
public final class AnnotatedProperty {
    private final Method getter;
    private final Method setter;
    private final Annotation annotation;

    public AnnotatedProperty(Method getter, Method setter, Annotation annotation) {
        this.getter = getter;
        this.setter = setter;
        this.annotation = annotation;
    }

    public final Method getGetter() {
        return this.getter;
    }

    public final Method getSetter() {
        return this.setter;
    }

    public final Annotation getAnnotation() {
        return this.annotation;
    }
}
