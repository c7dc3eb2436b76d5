package com.fenvolia.taskerm.density;

/**
 * Makes the density controller (stand-in, see DensityController).
 */
public final class DensityControllerFactory {
    public static final DensityControllerFactory INSTANCE = new DensityControllerFactory();

    private DensityControllerFactory() {
    }

    public DensityController create() {
        return new DensityController();
    }
}
