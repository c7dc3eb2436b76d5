/*
 * doIt needs exactly one parameter for each property. It builds the input through the input
 * class's no-argument constructor and sets each property from its converted parameter before
 * calling run. A count mismatch, an unconvertible parameter, or an exception while building or
 * running comes back as an ErrorResult rather than propagating. Companion looks up a function in a
 * fixed list by comparing the call name with each class's simple name.
 */
package com.fenvolia.taskerm.function;

import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvolia.taskerm.action.e.FunctionInputComparator;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.AnnotatedProperty;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ClassUtil;
import com.fenvolia.taskerm.util.ErrorResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A function the Function action can call by its class name: its inputs are the FunctionInput
 * properties of TInput, filled from the call's parameters in index order, and its result's value
 * is a TOutput.
 */
public abstract class FunctionBase<TInput, TOutput> {
    /**
     * Single static holder for the lookup methods.
     */
    public static final Companion Companion = new Companion();
    private final int nameResId;
    private final Class<TInput> inputClass;
    private final Class<TOutput> outputClass;

    protected FunctionBase(int nameResId, Class<TInput> inputClass, Class<TOutput> outputClass) {
        this.nameResId = nameResId;
        this.inputClass = inputClass;
        this.outputClass = outputClass;
    }

    public final String getName(Context context) {
        return context.getString(this.nameResId);
    }

    public final Class<TOutput> getOutputClass() {
        return this.outputClass;
    }

    public final List<AnnotatedProperty> getPropertiesAndAnnotations() {
        return ClassUtil.getAnnotatedProperties(this.inputClass, FunctionInput.class);
    }

    protected abstract ActionResult run(ExecuteService service, TInput input) throws Exception;

    public final ActionResult doIt(ExecuteService service, List<String> parameters) {
        List<AnnotatedProperty> properties = getPropertiesAndAnnotations();
        // After this sort, parameter i goes to the i-th property, so the comparator's order fixes
        // the order in which a call gives its parameters.
        Collections.sort(properties, new FunctionInputComparator());
        String name = getClass().getSimpleName();
        // Example: a function with two properties, called with three parameters, returns "X needs
        // 2 parameters, not 3" without running.
        if (parameters.size() != properties.size()) {
            return new ErrorResult(name + " needs " + properties.size() + " parameters, not " + parameters.size());
        }
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the catch
            // below reports the failure.
            TInput input = this.inputClass.newInstance();
            for (int i = 0; i < properties.size(); i++) {
                // The getter's return type decides the conversion, so the setter must accept that
                // same type.
                Class<?> type = properties.get(i).getGetter().getReturnType();
                Object value = convert(service, parameters.get(i), type);
                // Null from convert means the text could not be parsed; doIt never sets a property
                // to null and stops at the first bad parameter.
                if (value == null) {
                    return new ErrorResult(name + ": \"" + parameters.get(i) + "\" is not a valid " + type.getSimpleName());
                }
                properties.get(i).getSetter().invoke(input, value);
            }
            return run(service, input);
        } catch (Exception e) {
            return new ErrorResult(e);
        }
    }

    /**
     * The parameter as the property's type (a text as it is); an app is given by its package name.
     * Null when it isn't one.
     */
    private static Object convert(Context context, String parameter, Class<?> type) {
        // Only the Boolean and AppBasic parsing use the trimmed text; for any other type the
        // parameter is returned untrimmed, so " a " stays " a ".
        String text = parameter.trim();
        if (type == Boolean.class) {
            // Case-insensitive after trimming: " TRUE " gives Boolean.TRUE, while "yes" gives
            // null.
            return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
        }
        if (type == AppBasic.class) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // Flags 0 asks only for basic package info; an unknown package name becomes null,
                // which doIt reports as an invalid value.
                return new AppBasic(packageManager, packageManager.getPackageInfo(text, 0));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return parameter;
    }

    public static final class Companion {
        private Companion() {
        }

        public final List<FunctionBase<?, ?>> getAll() {
            // Builds new instances on every call, so separate lookups never share function
            // objects.
            return Arrays.asList(new LaunchApp(), new SetClipboard());
        }

        public final FunctionBase<?, ?> get(FunctionArgs args) {
            for (FunctionBase<?, ?> function : getAll()) {
                // The match is exact and case-sensitive on the simple class name, so "launchapp"
                // finds nothing.
                if (function.getClass().getSimpleName().equals(args.getName())) {
                    return function;
                }
            }
            // An unknown name throws instead of returning null.
            throw new IllegalArgumentException("No function named " + args.getName());
        }
    }
}
