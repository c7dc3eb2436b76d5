package com.fenvolia.taskerm.location;

import selvevio.yamus.autoplay.clone.R;

import kotlin.text.StringsKt;

/**
 * How a measured value (speed, altitude) must compare with the one the user gave. The editor
 * stores the choice in the number itself, as the comparison's offset plus the value, so one text
 * argument holds both; values stay well below half the distance between two offsets.
 */
public enum ValueComparison {
    GreaterThan(R.string.pl_greater_than, 0),
    LessThan(R.string.pl_less_than, 1000000);

    public static final Companion companion = new Companion();
    private final int labelRes;
    private final double offset;

    ValueComparison(int labelRes, double offset) {
        this.labelRes = labelRes;
        this.offset = offset;
    }

    public final int getLabelRes() {
        return this.labelRes;
    }

    public final double getOffset() {
        return this.offset;
    }

    public final boolean matches(double actual, double value) {
        return this == GreaterThan ? actual > value : actual < value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The comparison whose offset is nearest to the stored number, and the value without it;
         * null for a missing or non-numeric text.
         */
        public final ComparisonValue parse(String text) {
            Double stored = text != null ? StringsKt.toDoubleOrNull(text.trim()) : null;
            if (stored == null) {
                return null;
            }
            ValueComparison nearest = GreaterThan;
            for (ValueComparison comparison : values()) {
                if (Math.abs(stored - comparison.offset) < Math.abs(stored - nearest.offset)) {
                    nearest = comparison;
                }
            }
            return new ComparisonValue(nearest, stored - nearest.offset);
        }
    }
}
