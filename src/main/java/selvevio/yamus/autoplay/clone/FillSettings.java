package selvevio.yamus.autoplay.clone;

/**
 * Where a menu's items come from: its own items, or the values of a variable (comma-separated)
 * or of a variable array. It names the element's arguments that hold the fill type, the
 * variable and the item layout.
 */
public class FillSettings {

    /**
     * The order of the source spinner.
     */
    public enum FillType {
        Manual,
        Var,
        VarArray
    }

    private final SceneElement element;
    private final int fillTypeArg;
    private final int fillValueArg;
    private final int templateArg;

    FillSettings(SceneElement element, int fillTypeArg, int fillValueArg, int templateArg) {
        this.element = element;
        this.fillTypeArg = fillTypeArg;
        this.fillValueArg = fillValueArg;
        this.templateArg = templateArg;
    }

    public FillType getFillType() {
        return FillType.values()[element.getInt(fillTypeArg)];
    }

    public void setFillType(FillType type) {
        element.setInt(fillTypeArg, type.ordinal());
    }

    public int getFillTypeArg() {
        return fillTypeArg;
    }

    public int getFillValueArg() {
        return fillValueArg;
    }

    public int getTemplateArg() {
        return templateArg;
    }
}
