package selvevio.yamus.autoplay.clone;

/**
 * Labels of the types in a Java function's signature, added to the argument labels.
 */
public final class Signatures {
    private Signatures() {
    }

    /**
     * True for a return type worth showing (not void).
     */
    public static boolean isKnown(String type) {
        return type != null && type.length() > 0 && !type.equals("void");
    }

    public static String parse(String type) {
        return type.trim();
    }

    public static String returnLabel(String type) {
        return "\u2192 " + type;
    }

    public static String typeLabel(String type) {
        return "(" + type + ")";
    }
}
