/*
 * Turns output classes and output objects into Tasker-style variables by reflecting over
 * TaskerOutputVariable getters. addFromClass lists the variables a class declares, and
 * getVariables reads the values an instance holds. Both build names through varName with the
 * class's TaskerOutputObject prefix, so the names the editor lists match the names that get
 * filled.
 */
package com.fenvolia.taskerm.inputoutput;

import android.content.Context;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Output objects to variables: the names an output class declares, and the values an output
 * object holds.
 */
public final class OutputsHelper {
    private OutputsHelper() {
    }

    /**
     * A null or empty prefix adds no underscore: ("fp", "code") gives "%fp_code" and ("", "code")
     * gives "%code".
     */
    static String varName(String prefix, String name) {
        return "%" + (prefix == null || prefix.length() == 0 ? "" : prefix + "_") + name;
    }

    /**
     * A class without TaskerOutputObject gets the empty prefix.
     */
    private static String prefixOf(Class<?> clazz) {
        TaskerOutputObject object = clazz.getAnnotation(TaskerOutputObject.class);
        return object == null ? "" : object.varPrefix();
    }

    /**
     * Adds a variable for each TaskerOutputVariable getter of the class. An array class adds its
     * element class's variables as arrays.
     */
    public static void addFromClass(OutputVariables outputs, Context context, Class<?> clazz) {
        // For an array class such as Foo[], the getters of Foo are read and every variable is
        // marked multiple.
        boolean multiple = clazz.isArray();
        Class<?> objectClass = multiple ? clazz.getComponentType() : clazz;
        String prefix = prefixOf(objectClass);
        // getMethods includes inherited public methods, and reflection gives no fixed order, so
        // the variables are added in whatever order the runtime returns them.
        for (Method getter : objectClass.getMethods()) {
            TaskerOutputVariable variable = getter.getAnnotation(TaskerOutputVariable.class);
            if (variable == null) {
                continue;
            }
            // Without a label resource, the annotation's name serves as the label.
            String label = variable.labelResId() != 0 ? context.getString(variable.labelResId()) : variable.name();
            String description = variable.htmlLabelResId() != 0 ? context.getString(variable.htmlLabelResId()) : null;
            // A getter that returns an array also makes its variable multiple, even on a class
            // that is not an array.
            outputs.add(new OutputVariable(prefix, variable.name(), label, description, multiple || getter.getReturnType().isArray()));
        }
    }

    /**
     * Variable name to value for an output object. An array or collection of output objects
     * numbers each variable from 1 (%fp_code1, %fp_code2, ...), and so does an array value. Null
     * values give no variable.
     */
    public static Map<String, String> getVariables(Object output) {
        // LinkedHashMap keeps the order variables are put in, and a null output yields this empty
        // map.
        Map<String, String> variables = new LinkedHashMap<>();
        if (output == null) {
            return variables;
        }
        if (output instanceof Collection) {
            // A collection is turned into an array so that it follows the same numbered path as an
            // array.
            output = ((Collection<?>) output).toArray();
        }
        if (output.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(output); i++) {
                // Element numbers start at 1, so the second element's code variable is %fp_code2.
                putObject(variables, Array.get(output, i), String.valueOf(i + 1));
            }
        } else {
            putObject(variables, output, "");
        }
        return variables;
    }

    private static void putObject(Map<String, String> variables, Object object, String suffix) {
        if (object == null) {
            return;
        }
        String prefix = prefixOf(object.getClass());
        for (Method getter : object.getClass().getMethods()) {
            TaskerOutputVariable variable = getter.getAnnotation(TaskerOutputVariable.class);
            // A getter that needs arguments is skipped because invoke has nothing to pass to it.
            if (variable == null || getter.getParameterTypes().length != 0) {
                continue;
            }
            Object value;
            try {
                value = getter.invoke(object);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A failed read becomes an IllegalStateException naming the variable and
                // propagates out of getVariables.
                throw new IllegalStateException("Can't read output " + variable.name(), e);
            }
            // The element suffix comes before the item number: element 2 whose getter returns an
            // array gives %fp_code2, then %fp_code21, %fp_code22 for its items.
            String name = varName(prefix, variable.name()) + suffix;
            if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    Object item = Array.get(value, i);
                    if (item != null) {
                        // Null items are skipped but keep their number, which leaves a gap in the
                        // sequence.
                        variables.put(name + (i + 1), String.valueOf(item));
                    }
                }
            } else if (value != null) {
                variables.put(name, String.valueOf(value));
            }
        }
    }
}
