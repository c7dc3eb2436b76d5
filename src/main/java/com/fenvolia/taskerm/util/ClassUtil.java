/*
 * Finds a class's annotated getters by reflection and pairs each with a matching setter, giving
 * the AnnotatedProperty list that properties are read through.
 */
package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ClassUtil {
    private ClassUtil() {
    }

    /**
     * Every public getter of the class that carries the annotation, with its "set" counterpart when
     * the class has one.
     */
    public static List<AnnotatedProperty> getAnnotatedProperties(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        List<AnnotatedProperty> properties = new ArrayList<>();
        for (Method getter : clazz.getMethods()) {
            Annotation annotation = getter.getAnnotation(annotationClass);
            // Only no-argument methods count as getters, so an annotated method with parameters is
            // skipped.
            if (annotation == null || getter.getParameterTypes().length != 0) {
                continue;
            }
            String name = getter.getName();
            // getVersionName gives VersionName and isEnabled gives Enabled. Any other name stays
            // whole.
            String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : name;
            Method setter = null;
            try {
                // The setter must be public and take exactly the getter's return type, for example
                // setEnabled(boolean) for getEnabled.
                setter = clazz.getMethod("set" + property, getter.getReturnType());
            } catch (NoSuchMethodException e) {
                // read-only property
            }
            properties.add(new AnnotatedProperty(getter, setter, annotation));
        }
        return properties;
    }
}
