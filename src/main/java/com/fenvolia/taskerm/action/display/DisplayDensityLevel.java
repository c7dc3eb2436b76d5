package com.fenvolia.taskerm.action.display;

/**
 * The size choices of the Display Density action, in the order of R.array.display_density_sources:
 * each scales the current density by its factor.
 */
public enum DisplayDensityLevel {
    MuchSmaller(0.75f),
    Smaller(0.9f),
    Same(1f),
    Larger(1.1f),
    MuchLarger(1.25f);

    private final float factor;

    DisplayDensityLevel(float factor) {
        this.factor = factor;
    }

    public final float getFactor() {
        return this.factor;
    }
}
