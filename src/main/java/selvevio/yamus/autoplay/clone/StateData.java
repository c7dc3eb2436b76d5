package selvevio.yamus.autoplay.clone;

/**
 * The argument values of a state, typed as the state catalogue says for its code.
 */
public class StateData {
    private int code = -1;
    private Object[] args = new Object[0];

    /**
     * No values yet; they start at the defaults once the data is given to a state.
     */
    public StateData() {
    }

    public StateData(int code) {
        reset(code);
    }

    public StateData(int code, SceneBundle b) {
        reset(code);
        for (int i = 0; i < args.length; i++) {
            String key = SceneBundle.indexedKey("arg", i);
            if (b.has(key))
                args[i] = Action.readArg(getArgType(i), b.getBundle(key));
        }
    }

    /**
     * Fits the data to the code, starting every value afresh unless it already belongs to it.
     */
    public void fit(int code) {
        if (this.code != code)
            reset(code);
    }

    private void reset(int code) {
        this.code = code;
        StateSpec spec = StateSpecs.getSpec(code);
        args = new Object[spec == null ? 0 : spec.getArgCount()];
        for (int i = 0; i < args.length; i++)
            args[i] = Action.newArg(spec.getArgType(i));
    }

    public void pack(SceneBundle b, int flags) {
        for (int i = 0; i < args.length; i++)
            b.putBundle(SceneBundle.indexedKey("arg", i), Action.packArg(args[i], flags));
    }

    public int getArgCount() {
        return args.length;
    }

    public int getArgType(int index) {
        return StateSpecs.getSpec(code).getArgType(index);
    }

    public Object getArg(int index) {
        return args[index];
    }
}
