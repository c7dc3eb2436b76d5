package selvevio.yamus.autoplay.clone;

/**
 * A row of the variables list: a global variable's name and the value it had when listed.
 */
public class Variable extends ListItem {

    private final String value;

    public Variable(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.Variable;
    }
}
