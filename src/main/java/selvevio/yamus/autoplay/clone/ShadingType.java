package selvevio.yamus.autoplay.clone;

/**
 * How a shape is filled.
 */
public final class ShadingType {

    /**
     * The order of the shading spinner.
     */
    public enum Kind {
        None,
        Linear,
        Radial
    }

    private ShadingType() {
    }

    /**
     * The largest corner radius a shape of that size can show.
     */
    public static int maxCornerRadius(int width, int height) {
        return Math.max(0, Math.min(width, height) / 2);
    }
}
