package com.fenvolia.taskerm.configurable;

import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.inputoutput.InputField;
import com.fenvolia.taskerm.util.AnnotatedProperty;
import com.fenvolia.taskerm.util.ClassUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Base of every configurable: it holds the spec and knows the typed input (its defaults, how it
 * is read from the arguments and which permissions it needs), the editor part and the argument
 * choices.
 */
public abstract class ConfigurableBase<TInput, THelperEdit, TEdit, THasArgs extends HasArgs, TSpec> implements Configurable {
    private final TSpec spec;

    public ConfigurableBase(TSpec spec) {
        this.spec = spec;
    }

    public final TSpec getSpec() {
        return this.spec;
    }

    protected abstract String getLabel();

    /**
     * The input before any argument is read into it.
     */
    public abstract TInput createDefaultInput();

    public abstract THelperEdit createEditHelper(HasArgsEdit edit);

    /**
     * The permissions running with this input needs; none unless a subclass says so.
     */
    public String[] getRequiredPermissions(Context context, TInput input) {
        return new String[0];
    }

    /**
     * True when the input needs any of the given permissions.
     */
    public final boolean run(Context context, String[] permissions, TInput input) {
        String[] required = getRequiredPermissions(context, input);
        if (required == null) {
            return false;
        }
        List<String> wanted = Arrays.asList(permissions);
        for (String permission : required) {
            if (wanted.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The string-array resource with the spinner choices of argument index, or null to use the
     * spec's own.
     */
    public Integer getSources(Resources resources, int index, THasArgs args) {
        return null;
    }

    /**
     * The app version the configurable came with; null when not recorded.
     */
    public Integer getActionCode() {
        return null;
    }

    /**
     * The lowest Android API level it works on; null for any.
     */
    public Integer getLabelId() {
        return null;
    }

    /**
     * A default input with every InputField property set from argValue(index, property type).
     * A null value leaves the property at its default.
     */
    public final TInput toInput(Function2<? super Integer, ? super Class<?>, ?> argValue) {
        TInput input = createDefaultInput();
        for (AnnotatedProperty property : ClassUtil.getAnnotatedProperties(input.getClass(), InputField.class)) {
            Method setter = property.getSetter();
            if (setter == null) {
                continue;
            }
            Class<?> type = setter.getParameterTypes()[0];
            Object value = argValue.invoke(((InputField) property.getAnnotation()).index(), type);
            if (value == null) {
                continue;
            }
            try {
                setter.invoke(input, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Can't set input " + setter.getName() + " of " + getLabel(), e);
            }
        }
        return input;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
