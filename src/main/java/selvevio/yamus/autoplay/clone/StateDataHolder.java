package selvevio.yamus.autoplay.clone;

/**
 * Hands a state new argument data.
 */
public class StateDataHolder {
    private final StateData data;

    public StateDataHolder(StateData data) {
        this.data = data;
    }

    public StateData getData() {
        return data;
    }
}
