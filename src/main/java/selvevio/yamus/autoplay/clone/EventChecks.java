package selvevio.yamus.autoplay.clone;

/**
 * Event codes that need more than the built-in event editor.
 */
public final class EventChecks {

    private EventChecks() {
    }

    /**
     * A plugin event: it is edited by its plugin.
     */
    public static boolean isRestricted(int code) {
        return EventSpecs.isPlugin(code);
    }
}
