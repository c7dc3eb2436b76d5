package selvevio.yamus.autoplay.clone;

/**
 * The catalogue entry of an event type. The two values after the help name are not used by
 * this app's event types (always null); noPriority and noAbort hide the priority and the
 * stop-event choice in the event editor. The arguments' flags are not used (see isOptional).
 */
public class EventSpec extends SpecBase {
    private final boolean noPriority;
    private final boolean noAbort;

    public EventSpec(int code, int nameResId, int category, String helpName, Object unused1, Object unused2, boolean noPriority, boolean noAbort, Object... args) {
        super(code, nameResId, category, helpName, args);
        this.noPriority = noPriority;
        this.noAbort = noAbort;
    }

    /**
     * An event's arguments filter the events that occur: one left empty lets every value through,
     * so none has to be set.
     */
    @Override
    public boolean isOptional(int index) {
        return true;
    }

    public boolean supportsPriority() {
        return !noPriority;
    }

    public boolean supportsAbort() {
        return !noAbort;
    }
}
