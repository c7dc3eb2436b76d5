package selvevio.yamus.autoplay.clone;

/**
 * Limits on how long an action may run.
 */
public class Timeouts {
    private static final int PLUGIN_MAX_SECONDS = 3600;

    // The longest timeout a plugin action can be given.
    public static int maxSeconds() {
        return PLUGIN_MAX_SECONDS;
    }
}
