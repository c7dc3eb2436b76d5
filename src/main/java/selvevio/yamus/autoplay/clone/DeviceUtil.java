package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Facts about the device and the user's display choices.
 */
public class DeviceUtil {
    /**
     * Preference (in Storage.getPrefs) that turns the optional tips off.
     */
    public static final String KEY_HIDE_TIPS = "hideTips";

    protected DeviceUtil() {
    }

    /**
     * Before Android 5 the system look was Holo.
     */
    public static boolean isHolo() {
        return Storage.getSdkVersion() < 21;
    }

    public static boolean hideTips(Context context) {
        return Storage.getPrefs(context).getBoolean(KEY_HIDE_TIPS, false);
    }

    /**
     * The resource id a theme attribute points to, 0 when it points to none.
     */
    public static int getAttrResource(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getDrawableFromAttr(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    // The same under the names parts of the app call them by (Themes is this class too).

    public static int resolveResId(Context context, int attr) {
        return getAttrResource(context, attr);
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        return getDrawableFromAttr(context, attr);
    }

    public static int resolveColour(Context context, int attr, String tag) {
        return ThemeSettings.getAttrColor(context, attr, tag);
    }

    public static int getTextColour(Context context) {
        return ThemeSettings.getAttrColor(context, android.R.attr.textColorPrimary, "text");
    }

    public static boolean isThemed() {
        return ThemeSettings.supportsThemeAttrs();
    }

    public static int getTintColor(Context context) {
        return IconDrawables.getIconColor(context);
    }

    public static int getThemeResId(Context context) {
        return ThemeSettings.getThemeResId(context);
    }

    public static int dpToPx(int dp) {
        return ThemeSettings.dpToPx(dp);
    }
}
