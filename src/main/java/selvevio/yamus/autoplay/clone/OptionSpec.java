package selvevio.yamus.autoplay.clone;

/**
 * The numeric range of a catalogue argument.
 */
public class OptionSpec {

    public static class OptionValue {
        public final int min;
        public final int max;
        public final int def;

        public OptionValue(int min, int max, int def) {
            this.min = min;
            this.max = max;
            this.def = def;
        }
    }

    // Null unless the argument is a number with a min:max spec.
    public static OptionValue rangeOf(int type, String spec) {
        if (type != 0 || OptionHelper.getLimit(spec) == Integer.MAX_VALUE)
            return null;
        return new OptionValue(OptionHelper.getDefault(spec), OptionHelper.getLimit(spec), OptionHelper.getOffset(spec));
    }
}
