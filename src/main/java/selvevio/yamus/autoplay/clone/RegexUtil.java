package selvevio.yamus.autoplay.clone;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class RegexUtil {
    private RegexUtil() {
    }

    /**
     * True when the regular expression is found anywhere in the text, ignoring case. A pattern
     * that is not a valid expression matches nothing.
     */
    public static boolean matches(String pattern, String text) {
        if (pattern == null || text == null) {
            return false;
        }
        try {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
