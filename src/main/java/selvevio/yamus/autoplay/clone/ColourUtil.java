package selvevio.yamus.autoplay.clone;

import android.graphics.Color;

import java.util.Locale;

/**
 * Colours as the user writes them: #RRGGBB or #AARRGGBB.
 */
public final class ColourUtil {
    private ColourUtil() {
    }

    public static boolean isValidColour(String text) {
        return text != null && text.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    /**
     * The colour of text; opaque black when text is not a colour.
     */
    public static int parseColour(String text) {
        return isValidColour(text) ? Color.parseColor(text) : Color.BLACK;
    }

    public static String toHexString(int colour) {
        return String.format(Locale.US, "#%08X", colour);
    }
}
