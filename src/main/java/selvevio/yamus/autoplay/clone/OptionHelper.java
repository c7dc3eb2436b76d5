/*
 * Static helpers split a colon-separated argument spec and read its fields. A spec whose first two
 * fields are whole numbers counts as a range, and the range readers fall back to fixed values for
 * any other spec. OptionSpec builds a numeric range from getDefault, getLimit and getOffset.
 */
package selvevio.yamus.autoplay.clone;

/**
 * Reads an argument spec string of the catalogue: "min:max[:default]" for numbers,
 * "kind:lines[:?]" for texts, "true"/"false" for a check box default, "?" for an optional image.
 * A trailing "?" marks an optional argument.
 */
public class OptionHelper {
    private static final String[] typeNames = {"int", "string", "app", "bool", "icon", "bundle"};

    private static String[] parts(String spec) {
        return spec.split(":");
    }

    private static boolean isNumber(String s) {
        // Only an optional minus sign followed by digits matches, so "+5", "1.5" and "" are not
        // numbers here.
        return s.matches("-?\\d+");
    }

    private static boolean isRange(String spec) {
        String[] p = parts(spec);
        return p.length >= 2 && isNumber(p[0]) && isNumber(p[1]);
    }

    public static String getLabel(String spec) {
        return parts(spec)[0];
    }

    public static int getSetting(String spec) {
        String[] p = parts(spec);
        // For example "text:3" gives 3, while "text" or "text:x" gives 1.
        return (p.length > 1 && isNumber(p[1])) ? Integer.parseInt(p[1]) : 1;
    }

    public static boolean isSet(String spec) {
        return spec.endsWith("?");
    }

    public static boolean isAllowed(String spec) {
        return "true".equals(spec);
    }

    public static int getDefault(String spec) {
        return isRange(spec) ? Integer.parseInt(parts(spec)[0]) : Integer.MIN_VALUE;
    }

    public static int getLimit(String spec) {
        return isRange(spec) ? Integer.parseInt(parts(spec)[1]) : Integer.MAX_VALUE;
    }

    public static int getOffset(String spec) {
        if (!isRange(spec))
            return 0;
        String[] p = parts(spec);
        // For "0:10:5" this gives 5, for "0:10" it falls back to the first field and gives 0, and
        // for a spec that is not a range it gives 0.
        return Integer.parseInt(p.length > 2 ? p[2] : p[0]);
    }

    public static String getTypeName(int type) {
        // The type indexes typeNames, so any value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return typeNames[type];
    }
}
