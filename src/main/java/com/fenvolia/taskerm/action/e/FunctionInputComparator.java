package com.fenvolia.taskerm.action.e;

import com.fenvolia.taskerm.function.FunctionInput;
import com.fenvolia.taskerm.util.AnnotatedProperty;

import java.util.Comparator;

/**
 * Orders a function's inputs as its call takes them: by their FunctionInput index.
 */
public final class FunctionInputComparator implements Comparator<AnnotatedProperty> {
    @Override
    public int compare(AnnotatedProperty first, AnnotatedProperty second) {
        return Integer.compare(((FunctionInput) first.getAnnotation()).index(), ((FunctionInput) second.getAnnotation()).index());
    }
}
