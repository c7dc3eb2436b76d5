package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * One-time tips. A tip is shown once, as a dialog (showTip) or a toast (show). With a count it
 * waits until it has been reached that many times. Type 0 tips are left out while the user has
 * turned tips off; type 1 tips (warnings) are not.
 */
public class TipUtil {
    protected TipUtil() {
    }

    public static boolean showTip(Context context, int tipRes) {
        return showTip(context, 0, tipRes, 1);
    }

    public static boolean showTip(Context context, int type, int tipRes, int count) {
        if (!isDue(context, type, tipRes, count)) {
            return false;
        }
        HelpDialog.show(context, R.string.tip_dialog_title, tipRes);
        return true;
    }

    public static boolean showTipOnce(Context context, int tipRes) {
        return showTip(context, tipRes);
    }

    public static boolean showTipWithType(Context context, int type, int tipRes, int count) {
        return showTip(context, type, tipRes, count);
    }

    public static boolean showTipWithFlag(Context context, int type, int tipRes, int count) {
        return showTip(context, type, tipRes, count);
    }

    public static boolean showTipWithFlags(Context context, int type, int tipRes, int count) {
        return showTip(context, type, tipRes, count);
    }

    public static boolean show(Context context, int tipRes) {
        return show(context, 0, tipRes, 1);
    }

    public static boolean show(Context context, int type, int tipRes, int count) {
        if (!isDue(context, type, tipRes, count)) {
            return false;
        }
        Toast.makeText(context, tipRes, Toast.LENGTH_LONG).show();
        return true;
    }

    public static boolean wasShown(Context context, int tipRes) {
        return prefs(context).getBoolean(key(context, tipRes), false);
    }

    public static void markShown(Context context, int tipRes) {
        prefs(context).edit().putBoolean(key(context, tipRes), true).apply();
    }

    public static void reset(Context context, int tipRes) {
        String key = key(context, tipRes);
        prefs(context).edit().remove(key).remove(key + "#").apply();
    }

    private static boolean isDue(Context context, int type, int tipRes, int count) {
        if (wasShown(context, tipRes) || (type == 0 && DeviceUtil.hideTips(context))) {
            return false;
        }
        SharedPreferences prefs = prefs(context);
        String countKey = key(context, tipRes) + "#";
        int reached = prefs.getInt(countKey, 0) + 1;
        if (reached < count) {
            prefs.edit().putInt(countKey, reached).apply();
            return false;
        }
        markShown(context, tipRes);
        return true;
    }

    /**
     * Tips are kept under their resource name, which stays the same from one build to the next.
     */
    private static String key(Context context, int tipRes) {
        return "tip_" + context.getResources().getResourceEntryName(tipRes);
    }

    private static SharedPreferences prefs(Context context) {
        return Storage.getStatePrefs(context);
    }
}
