/*
 * A number argument held either as a literal value or as a variable name, with set recording
 * whether a literal was given. pack and the bundle constructor use the "var" and "val" keys, and
 * pack writes at most one of them, the variable taking priority.
 */
package selvevio.yamus.autoplay.clone;

/**
 * A number argument: a value, or the name of a variable that gives it at run time.
 */
public class IntArg {
    /**
     * True only after a literal is assigned; setVariable and clear reset it.
     */
    private boolean set;
    private int value;
    private String variable;

    public IntArg() {
    }

    public IntArg(SceneBundle b) {
        set = b.has("val");
        value = b.getInt("val", 0);
        variable = b.getString("var");
    }

    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("Int", 1);
        // A variable wins over a literal, and an unset literal writes neither key, so rebuilding
        // from this bundle gives an unset argument.
        if (variable != null)
            b.put("var", variable);
        else if (set)
            b.put("val", value);
        return b;
    }

    public boolean isSet() {
        return set || variable != null;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        set = true;
        variable = null;
    }

    public boolean isVariable() {
        return variable != null;
    }

    public String getVariable() {
        return variable;
    }

    /**
     * The old number stays in value but is marked unset, so getValue can still return it. A null
     * variable leaves the argument unset.
     */
    public void setVariable(String variable) {
        this.variable = variable;
        set = false;
    }

    public String getValueString() {
        // A cleared argument gives "0" here even though isSet is false.
        return variable != null ? variable : String.valueOf(value);
    }

    public void clear() {
        set = false;
        value = 0;
        variable = null;
    }
}
