package selvevio.yamus.autoplay.clone;

/**
 * The catalogue entry of a state.
 */
public class StateSpec extends SpecBase {
    public StateSpec(int code, int nameResId, int category, String helpName, Object... args) {
        super(code, nameResId, category, helpName, args);
    }
}
