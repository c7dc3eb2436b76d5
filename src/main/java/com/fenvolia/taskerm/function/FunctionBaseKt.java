/*
 * Static helper that scans text with a regular expression for name(params) calls and turns each
 * match into a FunctionArgs; null text yields an empty list.
 */
package com.fenvolia.taskerm.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FunctionBaseKt {
    /**
     * Group 1 is a run of word characters, and group 2 is everything up to the first closing
     * parenthesis, so a parameter cannot contain ")".
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\(([^)]*)\\)");

    private FunctionBaseKt() {
    }

    /**
     * The calls "Name(value,value)" in the text, in order; what is between them is ignored.
     */
    public static List<FunctionArgs> getFunctionArgs(String text) {
        List<FunctionArgs> calls = new ArrayList<>();
        Matcher matcher = CALL.matcher(text == null ? "" : text);
        while (matcher.find()) {
            String parameters = matcher.group(2);
            // A split limit of -1 keeps empty parameters, so "F(a,)" gives ["a", ""], while "F()"
            // gives an empty list; spaces after commas are kept.
            calls.add(new FunctionArgs(matcher.group(1), parameters.length() == 0 ? Collections.emptyList() : Arrays.asList(parameters.split(",", -1))));
        }
        return calls;
    }
}
