package selvevio.yamus.autoplay.clone;

/**
 * One entry of the action catalogue: code, name, category, flags, help tag and the argument
 * list. Each argument is given as five values: type (0 int, 1 string, 2 app, 3 bool, 4 image,
 * 5 bundle), label resource, spec string, lookup flag and whether it shows in the description.
 */
public class ActionSpec {
    private static final int FLAG_TOGGLE = 1;
    private static final int FLAG_PRIMARY = 2;
    private static final int FLAG_STOP = 4;
    private static final int FLAG_MARKER = 8;

    public final int code;
    public final int category;
    private final int nameResId;
    private final int flags;
    private final String helpTag;
    private final int[] types;
    private final int[] labelResIds;
    private final String[] specs;
    private final int[] lookups;
    private final boolean[] described;

    public ActionSpec(int code, int nameResId, int category, int flags, String helpTag, Object... args) {
        this.code = code;
        this.nameResId = nameResId;
        this.category = category;
        this.flags = flags;
        this.helpTag = helpTag;
        int count = args.length / 5;
        types = new int[count];
        labelResIds = new int[count];
        specs = new String[count];
        lookups = new int[count];
        described = new boolean[count];
        for (int i = 0; i < count; i++) {
            types[i] = (Integer) args[i * 5];
            labelResIds[i] = (Integer) args[i * 5 + 1];
            specs[i] = (String) args[i * 5 + 2];
            lookups[i] = (Integer) args[i * 5 + 3];
            described[i] = (Integer) args[i * 5 + 4] != 0;
        }
    }

    public int getCode() {
        return code;
    }

    public Integer getCategory() {
        return category;
    }

    public int getCategoryCode() {
        return category;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getTitle() {
        return helpTag;
    }

    public boolean isPrimary() {
        return (flags & FLAG_PRIMARY) != 0;
    }

    // Removed actions stay in the catalogue so that old tasks still load.
    public boolean isHidden() {
        return category == 140;
    }

    public boolean canToggle() {
        return (flags & FLAG_TOGGLE) != 0;
    }

    public boolean canStop() {
        return (flags & FLAG_STOP) != 0;
    }

    // Anchors and block ends are single markers.
    public boolean canRepeat() {
        return (flags & FLAG_MARKER) == 0;
    }

    public int getPriority() {
        return types.length;
    }

    public int getOptionData(int index) {
        return types[index];
    }

    public int getOptionLabelRes(int index) {
        return labelResIds[index];
    }

    public String getOptionName(int index) {
        return specs[index];
    }

    public int getOptionValue(int index) {
        return lookups[index];
    }

    public boolean isDescribed(int index) {
        return described[index];
    }

    public OptionSpec.OptionValue getOptionRange(int index) {
        return OptionSpec.rangeOf(types[index], specs[index]);
    }

    public int getStorageType() {
        return code;
    }
}
