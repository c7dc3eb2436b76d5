package selvevio.yamus.autoplay.clone;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the clipboard.
 */
public final class ClipboardUtil {
    /**
     * How the text goes on the clipboard; None puts it there as it is.
     */
    public enum Mode {
        None
    }

    private ClipboardUtil() {
    }

    /**
     * Returns false when the device has no clipboard.
     */
    public static boolean copy(Context context, String text, Mode mode) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), text));
        return true;
    }
}
