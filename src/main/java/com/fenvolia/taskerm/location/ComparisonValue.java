package com.fenvolia.taskerm.location;

/**
 * A value and how a measured value must compare with it.
 */
public final class ComparisonValue {
    private final ValueComparison comparison;
    private final double value;

    public ComparisonValue(ValueComparison comparison, double value) {
        this.comparison = comparison;
        this.value = value;
    }

    public final boolean matches(double actual) {
        return this.comparison.matches(actual, this.value);
    }
}
