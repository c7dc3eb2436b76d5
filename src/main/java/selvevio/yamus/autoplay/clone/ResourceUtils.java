/*
 * Looks up string resources and string arrays, and formats a string with arguments only when some
 * are given. The get and format overloads all end in getString(Resources, ...). It also remembers
 * the app's own package name, which isOtherApp uses to tell other apps' packages apart; that needs
 * reinit to have run first.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;

/**
 * String resources, formatted with the given arguments when there are any.
 */
public class ResourceUtils {
    private static String ownPackage;

    protected ResourceUtils() {
    }

    public static String getString(Context context, int resId, Object... args) {
        return getString(context.getResources(), resId, args);
    }

    public static String get(Context context, int resId, Object... args) {
        return getString(context, resId, args);
    }

    public static String format(Context context, int resId, Object... args) {
        return getString(context, resId, args);
    }

    public static String getString(Resources res, int resId, Object... args) {
        // With no arguments the plain lookup is used, so the text is never passed through
        // formatting.
        if (args == null || args.length == 0) {
            return res.getString(resId);
        }
        return res.getString(resId, args);
    }

    public static String[] getStringArray(Context context, int arrayId) {
        return context.getResources().getStringArray(arrayId);
    }

    public static String[] getStringArray(Resources res, int arrayId) {
        return res.getStringArray(arrayId);
    }

    public static String[] getStrings(Resources res, int[] resIds) {
        // One string per id, in the same order as resIds.
        String[] result = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            result[i] = res.getString(resIds[i]);
        }
        return result;
    }

    /**
     * Re-reads the app's own package name, e.g. after the package was replaced.
     */
    public static void reinit(Context context) {
        ownPackage = context.getPackageName();
    }

    public static boolean isOtherApp(String pkg) {
        // Before reinit, ownPackage is null, so any non-null package counts as another app; a null
        // package never does.
        return pkg != null && !pkg.equals(ownPackage);
    }
}
