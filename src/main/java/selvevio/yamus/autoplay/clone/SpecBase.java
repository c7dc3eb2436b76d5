package selvevio.yamus.autoplay.clone;

/**
 * The catalogue entry of an event or a state: code, name, category, help page name and the
 * argument list. Each argument is given as four values: type (0 int, 1 string, 2 app, 3 bool,
 * 5 bundle), label resource, spec string ("kind:lines" for texts, "min:max" for numbers) and a
 * flag (1 = may be left empty).
 */
public abstract class SpecBase {
    private final int code;
    private final int nameResId;
    private final int category;
    private final String helpName;
    private final int[] types;
    private final int[] labelResIds;
    private final String[] specs;
    private final int[] flags;

    protected SpecBase(int code, int nameResId, int category, String helpName, Object... args) {
        this.code = code;
        this.nameResId = nameResId;
        this.category = category;
        this.helpName = helpName;
        int count = args.length / 4;
        types = new int[count];
        labelResIds = new int[count];
        specs = new String[count];
        flags = new int[count];
        for (int i = 0; i < count; i++) {
            types[i] = (Integer) args[i * 4];
            labelResIds[i] = (Integer) args[i * 4 + 1];
            specs[i] = (String) args[i * 4 + 2];
            flags[i] = (Integer) args[i * 4 + 3];
        }
    }

    public int getCode() {
        return code;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getCategory() {
        return category;
    }

    public String getHelpName() {
        return helpName;
    }

    public int getArgCount() {
        return types.length;
    }

    public int getArgType(int index) {
        return types[index];
    }

    public int getArgLabelResId(int index) {
        return labelResIds[index];
    }

    /**
     * The part of the argument's spec string before the first ':' ("" when none).
     */
    public String getArgKind(int index) {
        return specPart(index, 0, "");
    }

    /**
     * The given part (0-based, split at ':') of the argument's spec string as a number, or def
     * when it has none.
     */
    public int getArgNumber(int index, int part, int def) {
        String text = specPart(index, part, null);
        try {
            return text == null ? def : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isOptional(int index) {
        return flags[index] == 1;
    }

    private String specPart(int index, int part, String def) {
        String[] parts = specs[index].split(":");
        return part < parts.length && parts[part].length() > 0 ? parts[part] : def;
    }
}
