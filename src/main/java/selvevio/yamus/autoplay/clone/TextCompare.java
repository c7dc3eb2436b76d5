package selvevio.yamus.autoplay.clone;

import java.util.Locale;

/**
 * Matches a name against a pattern as conditions do: case-insensitive, * for any text and / to
 * separate alternatives.
 */
public final class TextCompare {
    private TextCompare() {
    }

    public static boolean matches(String pattern, String name) {
        String lower = name.toLowerCase(Locale.getDefault());
        for (String alternative : pattern.toLowerCase(Locale.getDefault()).split("/")) {
            StringBuilder regex = new StringBuilder();
            for (String part : alternative.split("\\*", -1)) {
                if (regex.length() > 0 || alternative.startsWith("*"))
                    regex.append(".*");
                regex.append(java.util.regex.Pattern.quote(part));
            }
            if (lower.matches(regex.toString()))
                return true;
        }
        return false;
    }
}
