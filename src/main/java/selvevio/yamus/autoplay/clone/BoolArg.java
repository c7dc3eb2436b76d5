/*
 * Keeps the choice as a single index where -1 means no value was ever set. pack writes "val" only
 * once an index is set, so a bundle from an unset argument reads back as -1 through the bundle
 * constructor. Toggle (2) counts as neither on nor off for getValue and isOn.
 */
package selvevio.yamus.autoplay.clone;

/**
 * A check box argument, or a three-way choice shown as a spinner: index 0 off, 1 on, 2 toggle.
 */
public class BoolArg {
    private int index = -1;

    public BoolArg() {
    }

    public BoolArg(SceneBundle b) {
        index = b.getInt("val", -1);
    }

    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("Bool", 1);
        if (index != -1)
            b.put("val", index);
        return b;
    }

    public boolean isSet() {
        return index != -1;
    }

    public boolean getValue() {
        return index == 1;
    }

    /**
     * Only ever stores 0 or 1. The toggle index 2 can only come from setIndex or from a bundle.
     */
    public void setValue(boolean value) {
        index = value ? 1 : 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isOn() {
        return index == 1;
    }

    public boolean isToggle() {
        return index == 2;
    }
}
