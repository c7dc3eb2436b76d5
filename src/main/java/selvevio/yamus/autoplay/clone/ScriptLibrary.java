package selvevio.yamus.autoplay.clone;

/**
 * The starting point of a JavaScript library file, which JavaScript actions can list among their
 * libraries.
 */
public final class ScriptLibrary {

    private ScriptLibrary() {
    }

    public static String getLibraryTemplate() {
        return "// A library for JavaScript actions. Add this file to an action's libraries and its\n"
                + "// functions can be called from the action's script.\n"
                + "\n"
                + "// Example: returns the text with its first letter in upper case.\n"
                + "function capitalise(text) {\n"
                + "    return text.length == 0 ? text : text.charAt(0).toUpperCase() + text.substring(1);\n"
                + "}\n";
    }
}
