/*
 * Holds an optional text and packs it under "val" in a "Str" bundle only when it is not null.
 * getValue reads null as "", while isSet treats both null and "" as unset.
 */
package selvevio.yamus.autoplay.clone;

/**
 * A text argument. An unset text reads as "".
 */
public class StringArg {
    private String value;

    public StringArg() {
    }

    public StringArg(SceneBundle b) {
        value = b.getString("val");
    }

    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("Str", 1);
        if (value != null)
            b.put("val", value);
        return b;
    }

    public boolean isSet() {
        return value != null && value.length() > 0;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
