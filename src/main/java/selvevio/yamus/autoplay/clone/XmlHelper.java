package selvevio.yamus.autoplay.clone;

/**
 * Writes the catalogue's XML description: an action element per action with an arg element per
 * argument.
 */
public class XmlHelper {
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void attr(StringBuilder w, String name, Object value) {
        if (value != null)
            w.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
    }

    // Opens <tag code=".." name=".."; the caller closes it. A null name is left out.
    public static void openElement(StringBuilder w, String tag, int code, String name) {
        w.append('<').append(tag);
        attr(w, "code", code);
        attr(w, "name", name);
    }

    public static void openElement(StringBuilder w, String tag, int code, String name, int argCount, String category) {
        openElement(w, tag, code, name);
        attr(w, "args", argCount);
        attr(w, "category", category);
    }

    /**
     * One argument: its index, label, type, how its value is given (its type, a list option or
     * a value or variable), its choices, whether it must be given and its number range.
     */
    public static void appendArg(StringBuilder w, int index, String label, String type, String mode, String[] choices,
                                 boolean mandatory, OptionSpec.OptionValue range) {
        w.append("\n<arg");
        attr(w, "index", index);
        attr(w, "name", label);
        attr(w, "type", type);
        attr(w, "mode", mode);
        attr(w, "mandatory", mandatory);
        if (range != null) {
            attr(w, "min", range.min);
            attr(w, "max", range.max);
            attr(w, "default", range.def);
        }
        if (choices == null) {
            w.append("/>");
            return;
        }
        w.append('>');
        for (int i = 0; i < choices.length; i++) {
            w.append("\n<option");
            attr(w, "value", i);
            w.append('>').append(escape(choices[i])).append("</option>");
        }
        w.append("\n</arg>");
    }
}
