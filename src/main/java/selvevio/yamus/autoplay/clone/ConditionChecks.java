package selvevio.yamus.autoplay.clone;

/**
 * State (condition) codes that need more than the built-in state editor.
 */
public final class ConditionChecks {

    private ConditionChecks() {
    }

    /**
     * A plugin state: it is edited by its plugin.
     */
    public static boolean isRestricted(int code) {
        return StateSpecs.getSpec(code) == null;
    }
}
