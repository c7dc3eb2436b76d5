package selvevio.yamus.autoplay.clone;

/**
 * The density (dpi) TaskerBackCompat is asked to set.
 */
public final class InputDisplayDensity {
    private final int density;

    public InputDisplayDensity(int density) {
        this.density = density;
    }

    public final int getDensity() {
        return this.density;
    }
}
